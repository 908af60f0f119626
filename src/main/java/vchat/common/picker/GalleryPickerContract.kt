/*
 * Declares the contract between the gallery picker's view and its presenter, along with the entry
 * and folder models that GalleryPickerAdapter renders. The presenter loads media, and the view
 * receives either a list of folders or an empty state. Each folder carries the entries shown in
 * the grid. Every entry reports a fixed view type: 0 for an image, 1 for a video, 2 for the camera
 * image tile and 3 for the camera video tile. Image and video entries compare by value, so the
 * adapter's diff can match them across reloads.
 */
package vchat.common.picker

import vchat.common.mvp.ForegroundPresenter
import vchat.common.mvp.ForegroundView

interface GalleryPickerContract {

    /**
     * Source retention means the compiler discards this annotation, so it has no effect at
     * runtime.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class GalleryType

    interface View : ForegroundView {
        fun showFolders(folders: List<LocalMediaFolder>)
        fun showEmpty()
        fun onFolderSelected(folder: LocalMediaFolder)
    }

    /**
     * Loads the device's media into folders; flags select the kinds (1 png, 2 jpg/jpeg, 4 gif,
     * 8 mp4, 16 camera image tile, 32 camera video tile).
     */
    abstract class Presenter : ForegroundPresenter<View>() {
        abstract fun isFolderMapEmpty(): Boolean
        abstract fun loadFolders()
        abstract fun loadFolderByPath(path: String)
        abstract fun loadMediaFolder(flags: Int)
    }

    /**
     * One cell of the picker grid; viewType picks its holder in GalleryPickerAdapter.
     */
    interface IGalleryEntry {
        val viewType: Int
    }

    /**
     * The tile that takes a photo with the camera.
     */
    class GalleryEntryCameraImage : IGalleryEntry {
        override val viewType: Int
            get() = 2
    }

    /**
     * The tile that records a video with the camera.
     */
    class GalleryEntryCameraVideo : IGalleryEntry {
        override val viewType: Int
            get() = 3
    }

    /**
     * Subclasses redeclare path as their own constructor property. Folder previews are typed as
     * this class, so a folder's cover is an image or a video, never a camera tile.
     */
    abstract class GalleryPathEntry(open val path: String) : IGalleryEntry {
    }

    class GalleryEntryImage(override val path: String) : GalleryPathEntry(path) {
        override val viewType: Int
            get() = 0

        /**
         * Two images are equal only when their paths match, so the diff treats a reloaded image at
         * the same path as unchanged.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is GalleryEntryImage) return false

            if (path != other.path) return false

            return true
        }

        override fun hashCode(): Int {
            return path.hashCode()
        }

        override fun toString(): String {
            return "GalleryEntryImage(path=$path)"
        }
    }

    class GalleryEntryVideo(val thumbnail: String?, override val path: String, val duration: Long) :
        GalleryPathEntry(path) {
        override val viewType: Int
            get() = 1

        /**
         * A video with a different thumbnail or duration counts as a different entry, even at the
         * same path.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is GalleryEntryVideo) return false

            if (thumbnail != other.thumbnail) return false
            if (path != other.path) return false
            if (duration != other.duration) return false

            return true
        }

        /**
         * Hashes the same three fields that equals compares. A null thumbnail contributes 0, so in
         * that case the result is 31 * path.hashCode() + duration.hashCode().
         */
        override fun hashCode(): Int {
            var result = thumbnail?.hashCode() ?: 0
            result = 31 * result + path.hashCode()
            result = 31 * result + duration.hashCode()
            return result
        }

        override fun toString(): String {
            return "GalleryEntryVideo(thumbnail=$thumbnail, path=$path, duration=$duration)"
        }


    }

    /**
     * 文件夹
     */
    data class LocalMediaFolder(
        //名字
        val name: String,
        //全路径
        val path: String,
        var preview: GalleryPathEntry,
        //多少个作品
        var count: Int,
        //文件夹里面所有的文件
        val list: List<IGalleryEntry>
    )
}
