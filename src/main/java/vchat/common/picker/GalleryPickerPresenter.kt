/*
 * Queries the device MediaStore for images and mp4 videos that match a bit-flag set, groups the
 * results into folders and hands them to the view. loadMediaFolder starts two background jobs. The
 * first reads at most the 100 newest files into a Recent folder. The second scans every file,
 * groups each by directory and rebuilds folderMap under lock, adding the full Recent folder.
 * loadFolders and loadFolderByPath only read folderMap, so they find nothing until a full scan has
 * filled it; loadFolderByPath also records currentPath, which loadFolders then leaves out.
 */
package vchat.common.picker

import android.database.Cursor
import android.os.Environment
import android.provider.MediaStore
import com.kevin.core.utils.GetTypeByHead
import com.kevin.core.utils.LogUtil
import java.io.File
import vchat.common.mvp.ExecPresenter

open class GalleryPickerPresenter : GalleryPickerContract.Presenter() {
    override fun isFolderMapEmpty(): Boolean {
        return this.folderMap.isEmpty()
    }

    override fun loadFolders() {
        exec(object : ExecPresenter.Exec<List<GalleryPickerContract.LocalMediaFolder>>(false) {
            override fun onResult(obj: List<GalleryPickerContract.LocalMediaFolder>) {
                view?.showFolders(obj)
            }

            override fun compute(): List<GalleryPickerContract.LocalMediaFolder> {
                LogUtil.debug("yaocheng", "" + currentPath)
                // Reads folderMap under lock because loadMediaFolder's full scan clears and
                // refills it in another exec job.
                return synchronized(lock) { getListExceptKey(currentPath) }
            }
        })
    }

    override fun loadFolderByPath(path: String) {
        LogUtil.debug("yaocheng", path)
        exec(object : ExecPresenter.Exec<kotlin.Pair<String, GalleryPickerContract.LocalMediaFolder?>>(false) {
            override fun onResult(obj: kotlin.Pair<String, GalleryPickerContract.LocalMediaFolder?>) {
                // currentPath is updated even when no folder matched the path, so loadFolders
                // leaves that path out either way.
                currentPath = obj.first
                LogUtil.debug("yaocheng", " " + currentPath + " " + obj.second)
                val secondOrNull = obj.second
                if (secondOrNull != null) {
                    view?.onFolderSelected(secondOrNull)
                }
            }

            override fun compute(): kotlin.Pair<String, GalleryPickerContract.LocalMediaFolder?> {
                // This is a lookup only: an unknown path, or one asked for before any full scan,
                // gives null, and the view is not notified.
                return path to synchronized(lock) { folderMap[path] }
            }
        })
    }

    override fun loadMediaFolder(flags: Int) {
        // Quick pass: the query is capped at 100 rows, newest first, so the view can get a Recent
        // folder before the full scan ends. This pass never touches folderMap.
        exec(object : ExecPresenter.Exec<GalleryPickerContract.LocalMediaFolder?>(true) {
            override fun onResult(obj: GalleryPickerContract.LocalMediaFolder?) {
                if (obj != null) {
                    view?.onFolderSelected(obj)
                }
            }

            override fun compute(): GalleryPickerContract.LocalMediaFolder? {
                val entries = ArrayList<GalleryPickerContract.GalleryPathEntry>()
                createCursor(flags, 100L)?.use { query ->
                    while (query.moveToNext()) {
                        createGalleryPathEntryFromCursor(flags, query)?.let { entries.add(it) }
                    }
                }
                if (entries.isEmpty()) {
                    return null
                }
                return buildMediaFolder(flags, buildRecentFolder(entries))
            }
        })
        // Full pass: reads every matching row, keeps the first 100 accepted entries for Recent,
        // groups all accepted entries by folder and stores the result in folderMap.
        exec(object : ExecPresenter.Exec<GalleryPickerContract.LocalMediaFolder?>(false) {
            override fun onResult(obj: GalleryPickerContract.LocalMediaFolder?) {
                // showEmpty is called on every result, including null, before any found folder is
                // selected.
                view?.showEmpty()
                if (obj != null) {
                    view?.onFolderSelected(obj)
                }
            }

            override fun compute(): GalleryPickerContract.LocalMediaFolder? {
                val recentEntries: MutableList<GalleryPickerContract.GalleryPathEntry>
                val currentTimeMillis = System.currentTimeMillis()
                recentEntries = ArrayList<GalleryPickerContract.GalleryPathEntry>()
                val folders = HashMap<String, Folder>()
                var count = 0
                createCursor(flags)?.use { query ->
                    LogUtil.debug("yaocheng", "time = " + (System.currentTimeMillis() - currentTimeMillis) + " Cursor=" + query.count)
                    while (query.moveToNext()) {
                        val entry = createGalleryPathEntryFromCursor(flags, query) ?: continue
                        count++
                        if (recentEntries.size < 100) {
                            recentEntries.add(entry)
                        }
                        addToFolder(entry, folders)
                    }
                }
                LogUtil.debug("yaocheng", "time = " + (System.currentTimeMillis() - currentTimeMillis) + " count=" + count)
                // With no accepted rows there are no folders either, and folderMap is left as it
                // was because the return comes before the clear.
                if (recentEntries.isEmpty()) {
                    return null
                }
                val recentFolder: GalleryPickerContract.LocalMediaFolder
                synchronized (lock) {
                    // Clearing and refilling happen in one locked block, so loadFolders and
                    // loadFolderByPath never read a half-built map.
                    this@GalleryPickerPresenter.folderMap.clear()
                    for ((key, value) in folders) {
                        if (value.list.isEmpty()) {
                            continue
                        }
                        this@GalleryPickerPresenter.folderMap.put(key, buildMediaFolder(flags, value))
                    }
                    // Recent is built from the capped list but is stored in the same map under its
                    // own path, next to the directory folders.
                    recentFolder = buildMediaFolder(flags, buildRecentFolder(recentEntries))
                    this@GalleryPickerPresenter.folderMap.put(recentFolder.path, recentFolder)
                }
                return recentFolder
            }
        })
    }

    // The "Recent" folder is stored under the empty key and is listed first unless it is the current one.
    private fun getListExceptKey(exceptKey: String): List<GalleryPickerContract.LocalMediaFolder> {
        // Walks the map once: Recent is held aside, the excluded key is dropped and the rest are
        // sorted by name. Example: keys for Recent, A and B with exceptKey A give [Recent, B].
        val otherFolders = ArrayList<GalleryPickerContract.LocalMediaFolder>()
        var recentFolder: GalleryPickerContract.LocalMediaFolder? = null
        for (next in this.folderMap.entries) {
            val localMediaFolder: GalleryPickerContract.LocalMediaFolder?
            if (next.key == "") {
                recentFolder = next.value
                localMediaFolder = null
            } else {
                localMediaFolder = if (exceptKey == next.key) {
                    null
                } else {
                    next.value
                }
            }
            if (localMediaFolder != null) {
                otherFolders.add(localMediaFolder)
            }
        }
        val sortedList = otherFolders.sortedBy { it.name }
        val result = ArrayList<GalleryPickerContract.LocalMediaFolder>()
        if (!(recentFolder == null || exceptKey == "")) {
            result.add(recentFolder)
        }
        result.addAll(sortedList)
        return result
    }

    private fun buildRecentFolder(list: MutableList<GalleryPickerContract.GalleryPathEntry>): Folder {
        return Folder("Recent", "", list)
    }

    private fun buildMediaFolder(flags: Int, folder: Folder): GalleryPickerContract.LocalMediaFolder {
        val entries = folder.list
        // With flag 16 or 32 the camera tiles come before the media. The count passed on is
        // entries.size, so it leaves them out. Example: flags = 18 with 3 files gives the camera image
        // tile plus 3 entries, count 3.
        val items = ArrayList<GalleryPickerContract.IGalleryEntry>()
        // Callers only pass non-empty lists: empty results return null and empty folders are
        // skipped, so entries[0] exists. Lists are filled in cursor order, so this is the newest
        // entry.
        val entry = entries[0]
        if (flags and 16 != 0) {
            items.add(this.cameraImage)
        }
        if (flags and 32 != 0) {
            items.add(this.cameraVideo)
        }
        items.addAll(entries)
        return GalleryPickerContract.LocalMediaFolder(folder.name, folder.path, entry, entries.size, items)
    }

    // Flag bits: 1 png, 2 jpg/jpeg, 4 gif, 8 mp4.
    private fun createCursor(flags: Int, limit: Long? = null): Cursor? {
        // Each enabled bit appends its mime tests and their ? arguments in the same order, so the
        // placeholders and selectionArgs stay aligned.
        val mimeSelection = StringBuilder()
        val selectionArgs = ArrayList<String>()
        var hasClause = false
        if (flags and 1 != 0) {
            mimeSelection.append("mime_type=?")
            selectionArgs.add("image/png")
            hasClause = true
        }
        if (flags and 2 != 0) {
            if (hasClause) {
                mimeSelection.append(" OR ")
            }
            // The jpg bit adds two alternatives and two arguments.
            mimeSelection.append("mime_type=? or mime_type=?")
            selectionArgs.add("image/jpg")
            selectionArgs.add("image/jpeg")
            hasClause = true
        }
        if (flags and 4 != 0) {
            if (hasClause) {
                mimeSelection.append(" OR ")
            }
            mimeSelection.append("mime_type=?")
            selectionArgs.add("image/gif")
            hasClause = true
        }
        if (flags and 8 != 0) {
            if (hasClause) {
                mimeSelection.append(" OR ")
            }
            mimeSelection.append("mime_type=?")
            selectionArgs.add("video/mp4")
        }
        // The mime alternatives are bracketed so the media_type test applies to each. Example: flags =
        // 3 gives "(media_type=1 OR media_type=3) AND (mime_type=? OR mime_type=? or mime_type=?)"
        // with png, jpg and jpeg as arguments.
        val selection = "(media_type=1 OR media_type=3) AND (" + mimeSelection + ")"
        val sortOrderBuilder = StringBuilder()
        sortOrderBuilder.append(" date_modified DESC ")
        // The limit is appended to the sort order string. Example: limit 100 gives " date_modified
        // DESC  LIMIT 100 ".
        if (limit != null) {
            sortOrderBuilder.append(" LIMIT " + limit + ' ')
        }
        val sortOrder = sortOrderBuilder.toString()
        LogUtil.debug("yaocheng", "$selection   $sortOrder")
        val contentResolver = context2.contentResolver
        // MediaStore.Files holds images and videos in one table. The media_type test narrows it to
        // MEDIA_TYPE_IMAGE (1) and MEDIA_TYPE_VIDEO (3).
        val contentUri = MediaStore.Files.getContentUri("external")
        return contentResolver.query(contentUri, queryProjection, selection, selectionArgs.toTypedArray(), sortOrder)
    }

    private fun createGalleryPathEntryFromCursor(flags: Int, cursor: Cursor, checkHeader: Boolean = true): GalleryPickerContract.GalleryPathEntry? {
        // The column indices follow queryProjection: 0 _id, 1 mime_type, 2 _data, 3 duration.
        val id = java.lang.Long.valueOf(cursor.getLong(0))
        val mimeType = cursor.getString(1)
        val path = cursor.getString(2)
        // Rows with a null or empty file path are dropped before any type check.
        if (path == null || path.isEmpty()) {
            return null
        }
        if (mimeType != "image/png") {
            if (mimeType != "image/jpg") {
                if (mimeType != "image/jpeg") {
                    if (mimeType != "image/gif") {
                        if (mimeType != "video/mp4") {
                            return null
                        }
                        // A video needs a non-null, positive duration, or it is skipped. Its
                        // thumbnail path comes from a second query on Video.Thumbnails by
                        // video_id; it is null when that query finds no row or no _data value.
                        val duration = if (cursor.isNull(3)) null else java.lang.Long.valueOf(cursor.getLong(3))
                        return if (duration == null || duration.toLong() <= 0) {
                            null
                        } else GalleryPickerContract.GalleryEntryVideo(context2.contentResolver.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, arrayOf("_data"), "video_id=?", arrayOf(id.toString()), null)?.use { cursor2 ->
                            if (!cursor2.moveToFirst() || cursor2.isNull(0)) {
                                null
                            } else {
                                cursor2.getString(0)
                            }
                        }, path, duration.toLong())
                    } else if (checkHeader && !GetTypeByHead.isGif(path)) {
                        // With checkHeader set, the file's own header must match the claimed mime
                        // type, so mislabelled files are dropped. Every call in this class keeps
                        // the default of true.
                        return null
                    } else {
                        return GalleryPickerContract.GalleryEntryImage(path)
                    }
                }
                // image/jpg falls through to here as well, so both jpeg types go through the
                // isJpeg check when checkHeader is set.
                if (checkHeader && !GetTypeByHead.isJpeg(path)) {
                    return null
                }
                return GalleryPickerContract.GalleryEntryImage(path)
            } else if (checkHeader && !GetTypeByHead.isJpeg(path)) {
                return null
            } else {
                return GalleryPickerContract.GalleryEntryImage(path)
            }
        } else if (checkHeader && !GetTypeByHead.isPng(path)) {
            return null
        } else {
            return GalleryPickerContract.GalleryEntryImage(path)
        }
    }

    private fun addToFolder(galleryEntry: GalleryPickerContract.GalleryPathEntry, folders: HashMap<String, Folder>) {
        // Entries are grouped under getFolderRoot's directory, keyed by its absolute path. Each
        // folder is created on first use, and entries keep cursor order.
        val folderRoot = getFolderRoot(File(galleryEntry.path))
        if (folderRoot != null) {
            if (galleryEntry.path.isEmpty()) {
                return
            }
            if (folders[folderRoot.absolutePath] == null) {
                folders.put(folderRoot.absolutePath, Folder(folderRoot.name, folderRoot.absolutePath, ArrayList()))
            }
            folders[folderRoot.absolutePath]!!.list.add(galleryEntry)
        }
    }

    // Files under external storage are grouped by their top-level directory there, others by their parent.
    private fun getFolderRoot(file: File): File? {
        // Example: ROOT/DCIM/Camera/a.jpg climbs until the parent equals ROOT, giving ROOT/DCIM;
        // /other/x/a.jpg gives /other/x.
        var file = file
        val absolutePath = file.absolutePath
        return if (absolutePath.contains(ROOT)) {
            while (file.parent != ROOT) {
                file = file.parentFile
            }
            file
        } else {
            file.parentFile
        }
    }

    /**
     * Scan-time grouping: path becomes the folderMap key, and list is filled during the scan
     * before buildMediaFolder turns it into a LocalMediaFolder.
     */
    private data class Folder(val name: String, val path: String, val list: MutableList<GalleryPickerContract.GalleryPathEntry>)

    private companion object {
        /**
         * The order here fixes the column indices read in createGalleryPathEntryFromCursor.
         */
        private val queryProjection: Array<String> = arrayOf("_id", "mime_type", "_data", "duration")
        private val ROOT: String = Environment.getExternalStorageDirectory().path
    }

    /**
     * A single camera tile instance, created on first use, is placed at the front of every folder
     * built with flag 16; cameraVideo does the same for flag 32.
     */
    private val cameraImage: GalleryPickerContract.GalleryEntryCameraImage by lazy { GalleryPickerContract.GalleryEntryCameraImage() }

    private val cameraVideo: GalleryPickerContract.GalleryEntryCameraVideo by lazy { GalleryPickerContract.GalleryEntryCameraVideo() }
    /**
     * The path last requested through loadFolderByPath; loadFolders leaves that folder out of its
     * list.
     */
    private var currentPath: String = ""
    /**
     * Maps a folder path to its built folder, Recent included. It is rebuilt under lock and read
     * under lock in loadFolders and loadFolderByPath.
     */
    private val folderMap: HashMap<String, GalleryPickerContract.LocalMediaFolder> = HashMap()
    private val lock: Any = Any()
}
