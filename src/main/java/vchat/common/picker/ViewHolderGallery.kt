/*
 * Picker grid cells. The base holder remembers the entry it was last bound to and reports clicks
 * with that entry and the adapter position to the adapter's listener. The image and video holders
 * also load the entry's picture, and the video holder adds its length.
 */
package vchat.common.picker

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.kevin.core.imageloader.FaceImageView
import vchat.common.R
import vchat.common.picker.GalleryPickerContract.IGalleryEntry

/**
 * A cell of the picker grid. A click hands the bound entry to the adapter's item click listener.
 */
internal open class ViewHolderGallery<T : IGalleryEntry>(
    view: View,
    private val galleryPickerAdapter: GalleryPickerAdapter
) : RecyclerView.ViewHolder(view) {

    /**
     * Null until the first bind, so a click before then does nothing.
     */
    private var item: IGalleryEntry? = null

    init {
        view.setOnClickListener {
            val bound = item
            if (bound != null) {
                // The listener is read at click time, so one set on the adapter after this holder
                // was made is still used.
                galleryPickerAdapter.itemClickListener?.onItemClick(bound, adapterPosition)
            }
        }
    }

    open fun bind(item: IGalleryEntry, position: Int) {
        this.item = item
    }
}

internal class ViewHolderImage(view: View, galleryPickerAdapter: GalleryPickerAdapter) :
    ViewHolderGallery<GalleryPickerContract.GalleryEntryImage>(view, galleryPickerAdapter) {

    override fun bind(item: IGalleryEntry, position: Int) {
        super.bind(item, position)
        if (item is GalleryPickerContract.GalleryEntryImage) {
            itemView.findViewById<FaceImageView>(R.id.face_image_view).loadPath(item.path)
        }
    }
}

internal class ViewHolderVideo(view: View, galleryPickerAdapter: GalleryPickerAdapter) :
    ViewHolderGallery<GalleryPickerContract.GalleryEntryVideo>(view, galleryPickerAdapter) {

    override fun bind(item: IGalleryEntry, position: Int) {
        super.bind(item, position)
        if (item is GalleryPickerContract.GalleryEntryVideo) {
            // A video without a thumbnail is loaded from its own path.
            itemView.findViewById<FaceImageView>(R.id.face_image_view).loadPath(item.thumbnail ?: item.path)
            // Duration in milliseconds, shown as m:ss.
            val seconds = item.duration / 1000
            itemView.findViewById<TextView>(R.id.duration).text =
                String.format("%d:%02d", seconds / 60, seconds % 60)
        }
    }
}
