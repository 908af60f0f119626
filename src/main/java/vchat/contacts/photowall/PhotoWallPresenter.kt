/*
 * Manages a wall of photo or video background slots for the owner user. load fills items from the
 * stored background list and pads it with empty slots up to nine. chooseItem must come before
 * setChosenBackground, which puts a background on the chosen slot and starts its upload. The
 * upload coroutine writes each item's bg, uploadedBg, isUploading and progress on the main
 * dispatcher. hasChanges, collectBackgrounds and save read those fields, and save posts the
 * finished backgrounds to the server.
 */
package vchat.contacts.photowall

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.kevin.core.app.KlCore
import com.kevin.core.http.net.RestClient
import com.kevin.core.utils.LogUtil
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.withContext
import vchat.common.entity.response.UserInfo
import vchat.common.greendao.user.User
import vchat.common.greendao.user.UserBg
import vchat.common.manager.UploadManager
import vchat.common.manager.UserManager
import vchat.common.mvp.ExecPresenter
import vchat.common.mvp.NotifyUserException
import vchat.common.widget.ToastUtils
import java.io.ByteArrayOutputStream
import java.io.File

class PhotoWallPresenter : PhotoWallContract.Presenter() {
    private val items: ArrayList<PhotoWallContract.Item> = arrayListOf()

    private var chosenItem: PhotoWallContract.Item? = null

    /**
     * Any slot still uploading counts as a change. Otherwise the collected list is compared with
     * the owner's stored background_img by list equality, with a null stored list treated as
     * empty.
     */
    override fun hasChanges(): Boolean {
        for (item in items) {
            if (item.isUploading) return true
        }

        val originBgList = arrayListOf<UserBg>()
        User.createOwner()!!.background_img?.let {
            originBgList.addAll(it)
        }

        return collectBackgrounds() != originBgList
    }

    /**
     * Keeps slot order and skips slots that are still uploading or have a null resultBg.
     */
    private fun collectBackgrounds(): List<UserBg> {
        val backgronundList = arrayListOf<UserBg>()
        for (v in items) {
            if (v.isUploading) continue
            v.resultBg?.let { backgronundList.add(it) }
        }
        return backgronundList
    }

    /**
     * Shows progress 1 at once, then validates the file. Type 1 first uploads a thumbnail and then
     * reports 10. The file upload runs in async, sends percentages through progressChannel and
     * ends the loop below by closing it.
     */
    private fun upload(item: PhotoWallContract.Item) {
        LogUtil.d("jdoe", item.toString())
        val userBg = item.bg ?: return
        exec(false) {
            withContext(ExecPresenter.getMainDispatcher()) {
                item.isUploading = true
                item.progress = 1
                view?.updateItem(item)
            }
            // A rendezvous channel, so offer drops a percentage when the loop is not waiting for
            // one. The bar may skip values but never stalls the upload.
            val progressChannel = Channel<Int>()
            var thumbnail: String? = null
            try {
                checkVideo(item)
                when (userBg.type) {
                    1 -> {
                        // With no local thumbnail, a frame is taken from the video and uploaded as
                        // a JPEG named after the slot position.
                        thumbnail = if (userBg.thumbnail.isEmpty()) {
                            UploadManager.uploadBytes(extractVideoFrame(userBg.file), "${item.position}.jpeg")
                        } else {
                            UploadManager.uploadFile(File(userBg.thumbnail))
                        }
                        withContext(ExecPresenter.getMainDispatcher()) {
                            item.progress = 10
                            view?.updateItem(item)
                        }
                    }
                }

                LogUtil.d("jdoe", thumbnail.toString())
                var lastProgress = 0
                val uploadJob = async {
                    var url: String? = null
                    try {
                        url = UploadManager.uploadFileWithCallback(File(userBg.file),
                                callback = OSSProgressCallback<PutObjectRequest> { _, currentSize, totalSize ->
                                    val percent = currentSize * 100 / totalSize
                                    // The percentage is computed in Long and only strictly higher
                                    // values are sent. For example, 1000 of 4000 bytes gives 25.
                                    if (percent > lastProgress) {
                                        lastProgress = percent.toInt()
                                        try {
                                            progressChannel.offer(lastProgress)
                                        } catch (e: Exception) {
                                            LogUtil.e("jdoe", "", e)
                                        }
                                    }
                                })
                        // A normal close ends the for loop over the channel so that await can run.
                        progressChannel.close()
                    } catch (e: Exception) {
                        LogUtil.e("jdoe", "", e)
                        // Closing with the exception makes the for loop throw it, which sends
                        // control to the outer catch.
                        progressChannel.close(e)
                    }
                    url
                }
                LogUtil.d("jdoe", "block")
                // The first 10% covers the thumbnail, the rest follows the file upload
                for (progress in progressChannel) {
                    withContext(ExecPresenter.getMainDispatcher()) {
                        // Maps upload progress p onto 10..100, so 50 becomes 55.
                        item.progress = (10 + progress * 0.9).toInt()
                        view?.updateItem(item)
                    }
                }
                val bgUrl = uploadJob.await() ?: ""
                LogUtil.d("jdoe", "$thumbnail  $bgUrl")
                withContext(ExecPresenter.getMainDispatcher()) {
                    // A video keeps type 1 with its thumbnail URL. Anything else becomes type 0
                    // with the uploaded URL in both fields.
                    item.uploadedBg = if (thumbnail != null) UserBg(1, thumbnail, bgUrl) else UserBg(0, bgUrl, bgUrl)
                    item.isUploading = false
                    item.progress = 100
                    view?.updateItem(item)
                }
            } catch (e: Exception) {
                withContext(ExecPresenter.getMainDispatcher()) {
                    item.isUploading = false
                    item.progress = 0
                    item.bg = null
                    view?.updateItem(item)
                }
                throw e
            } finally {
                // Also closes the channel when the thumbnail step or checkVideo throws before the
                // async block runs.
                progressChannel.close()
            }
        }
    }

    /**
     * Positions run from 0 across stored and empty slots, so three stored backgrounds leave empty
     * slots at positions 3 to 8. Every item is then pushed to the view on the main dispatcher.
     */
    override fun load() {
        exec {
            val userBgList = User.createOwner()!!.background_img
            items.clear()
            var pos = 0
            userBgList?.forEach { items.add(PhotoWallContract.Item(pos++, it, null)) }
            val emptyCount = (userBgList?.size ?: 0)
            for (i in emptyCount until 9) {
                items.add(PhotoWallContract.Item(pos++, null, null))
            }
            withContext(ExecPresenter.getMainDispatcher()) {
                for (item in items) view?.updateItem(item)
            }
        }
    }

    /**
     * Refuses to save while any upload is running. The server call happens only when hasChanges is
     * true, but onSaveSuccess is reached either way.
     */
    override fun save() {
        for (v in items) {
            if (v.isUploading) {
                ToastUtils.show("Please wait to upload")
                return
            }
        }

        exec {
            if (hasChanges()) {
                val builder = RestClient.builder()
                builder.setUrl("/matche/user/userApi/UpdateUserInfo")
                builder.addParam("background", collectBackgrounds())
                // The returned UserInfo replaces the cached user, so later hasChanges calls
                // compare against the saved list.
                val userInfo = builder.buildSync(UserInfo::class.java).execute()
                UserManager.getInstance().setUserInfo(userInfo)
            }
            view?.let { v ->
                withContext(ExecPresenter.getMainDispatcher()) {
                    v.onSaveSuccess()
                }
            }
        }
    }

    override fun chooseItem(choose: PhotoWallContract.Item) {
        chosenItem = choose
    }

    /**
     * Does nothing unless chooseItem has set a slot first.
     */
    override fun setChosenBackground(userBg: UserBg) {
        val item = chosenItem
        if (item != null) {
            item.bg = userBg
            view?.updateItem(item)
            upload(item)
        }
    }

    override fun clearItem(item: PhotoWallContract.Item) {
        item.uploadedBg = null
        item.bg = null
        view?.updateItem(item)
    }

    /**
     * Only type 1 is checked. A video is rejected when it is longer than 300000 ms (five minutes)
     * or when its file is larger than 52428800 bytes (50 MiB). A slot with no bg throws a plain
     * RuntimeException.
     */
    private fun checkVideo(item: PhotoWallContract.Item) {
        val bg = item.bg ?: throw RuntimeException()
        if (bg.type == 1) {
            var retriever: MediaMetadataRetriever? = null

            try {
                retriever = MediaMetadataRetriever()
                retriever.setDataSource(KlCore.getContext(), Uri.fromFile(File(bg.file)))
                val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!.toLong()
                LogUtil.d("jdoe", duration.toString())
                if (duration > 1000 * 60 * 5) {
                    throw NotifyUserException("This video is too large")
                }
            } finally {
                // The retriever is released in the finally block, even when reading the duration
                // throws.
                retriever?.release()
            }

            if (File(bg.file).length() > 50 * 1024 * 1024) {
                throw NotifyUserException("This video is too large")
            }
        }
    }

    /**
     * Takes the nearest sync frame to 1 microsecond and compresses it to a quality-100 JPEG. The
     * bitmap is recycled once its bytes are in the stream.
     */
    private fun extractVideoFrame(path: String): ByteArray {
        var retriever: MediaMetadataRetriever? = null
        try {
            retriever = MediaMetadataRetriever()
            retriever.setDataSource(KlCore.getContext(), Uri.fromFile(File(path)))
            val bitmap: Bitmap = retriever.getFrameAtTime(1L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)!!
            val out = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
            bitmap.recycle()
            return out.toByteArray()
        } finally {
            retriever?.release()
        }
    }
}
