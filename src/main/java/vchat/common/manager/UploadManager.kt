/*
 * Uploads images, byte arrays, files and the log file to Alibaba OSS, and runs the magic-face job:
 * upload or reuse a face picture, ask the server to start a task, then block until a matching
 * notice arrives. Each OSS upload first asks the server for a temporary STS token, bucket,
 * endpoint and object key for the file type, then puts the object with a client built from that
 * token. Magic-face callers wait on a per-task lock kept in makers, which onMagicFaceNtf fills and
 * signals from another thread. Every call here is synchronous and returns only when its network
 * work ends or fails.
 */
package vchat.common.manager

import android.graphics.Bitmap
import android.text.TextUtils
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.blankj.utilcode.util.EncodeUtils
import com.blankj.utilcode.util.ImageUtils
import com.kevin.core.app.KlCore
import com.kevin.core.http.net.RestClient
import com.kevin.core.http.net.exception.RestException
import com.kevin.core.utils.LogUtil
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeoutException
import vchat.common.entity.response.UploadImageResponse
import vchat.common.greendao.im.ImNtfMagicFace

object UploadManager {

    /**
     * Sends the picture as a base64 JPEG form field with its name and returns the parsed reply;
     * the caller's bitmap must not be used afterwards, because bitmapToBase64 recycles it, either
     * directly or through the resampling call whose last argument asks for the source to be
     * recycled.
     */
    fun uploadAvatar(bitmap: Bitmap, name: String): UploadImageResponse {
        return RestClient.builder()
                .setUrl("/matche/upload/uploadApi/UploadAvatar")
                .addParam("file_name", name)
                .addParamWithFlag("file_base", bitmapToBase64(bitmap), false)
                .buildSync(UploadImageResponse::class.java)
                .execute()
    }

    private fun bitmapToBase64(bitmap: Bitmap?): String {

        val baos = ByteArrayOutputStream()
        if (bitmap == null || bitmap.isRecycled) {
            throw RuntimeException("图片有问题")
        }
        // The sample size is the smaller of the size in whole megabytes and the longer side in
        // 300-pixel steps. For example, a 4000x3000 ARGB bitmap is 48,000,000 bytes, giving 45 MB
        // and max(13, 10) = 13, so the result is 13. A 600x600 bitmap gives min(1, 2) = 1.
        var scale = Math.min(
                bitmap.byteCount / 1024 / 1024,
                Math.max(bitmap.width / 300, bitmap.height / 300)
        )
        var newBitmap = bitmap
        // A sample size of 0 or 1 would leave the image unchanged, so the original bitmap is
        // encoded as it is.
        if (scale > 1) {
            newBitmap = ImageUtils.compressBySampleSize(bitmap, scale, true)
        }
        newBitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        newBitmap.recycle()

        val bytes = baos.toByteArray()
        return EncodeUtils.base64Encode2String(bytes)
    }

    interface IProgress {
        fun onProgress(value: Float)
    }

    @Throws(InterruptedException::class, TimeoutException::class)
    fun makeMagicFace(templateId: Long, data: ByteArray, progress: IProgress?): Pair<String, String> {
        return makeMagicFaceInternal(templateId, data, null, progress)
    }

    @Throws(InterruptedException::class, TimeoutException::class)
    fun makeMagicFaceByUrl(templateId: Long, url: String, progress: IProgress?): Pair<String, String> {
        return makeMagicFaceInternal(templateId, null, url, progress)
    }

    @Throws(InterruptedException::class, TimeoutException::class)
    private fun makeMagicFaceInternal(templateId: Long, data: ByteArray?, url: String?, progress: IProgress?): Pair<String, String> {

        // At least one source is needed: raw bytes to upload, or a non-empty URL of a face already
        // stored.
        if (data == null && TextUtils.isEmpty(url)) {
            throw RuntimeException("这是要上传啥？")
        }

        val proxy = if (progress != null) ProgressProxy(progress) else null

        // A given URL skips the upload and jumps straight to the halfway mark. Otherwise the
        // upload reports the first half of the progress range, e.g. 300 of 600 bytes sent gives
        // 0.25.
        var userFaceUrl = if (url != null) {
            proxy?.onProgress(0.5f)
            url
        } else {
            doUpload(
                    file = null,
                    bytes = data,
                    name = "face.jpg",
                    callback = OSSProgressCallback<PutObjectRequest> { _, currentSize, totalSize -> proxy?.onProgress(currentSize * 0.5f / totalSize) }
            )
        }

        // The server starts the magic-face task and returns its id; the finished result arrives
        // later as a notice handled by onMagicFaceNtf.
        var taskInfo = RestClient.builder()
                .setUrl("/matche/patch/patchApi/MagicFace")
                .addParam("template_id", templateId)
                .addParam("user_face_url", userFaceUrl)
                .buildSync(TaskInfo::class.java)
                .execute()
        proxy?.onProgress(0.75f)

        // Each task gets its own lock object under the task id; the notice may come first.
        val maker = makers.getOrPut(taskInfo.taskId) { ImNtfMagicFaceMaker(taskInfo.taskId, Any(), null) }

        // 最多等待 10 秒
        try {
            // The wait runs only if no notice is stored yet, so a notice that came before this
            // point is used at once. It is a single timed wait of up to 10,000 ms.
            synchronized(maker.lock) {
                if (maker.imNtfMagicFace == null) (maker.lock as java.lang.Object).wait(10000)
            }
        } finally {
            // The two-argument remove deletes the entry only while it still maps to this maker, so
            // a newer maker under the same id stays in place.
            makers.remove(taskInfo.taskId, maker)
        }

        // A non-zero code fails the call: code 10010 is raised as a RestException carrying the
        // code and message, and any other code becomes a MagicFaceMakeException.
        maker.imNtfMagicFace?.let {
            if (it.code != 0) {
                if (it.code == 10010) {
                    throw RestException(Throwable(), it.code, it.message)
                } else {
                    throw MagicFaceMakeException(it.message)
                }
            }
            // After reporting completion, the thread sleeps 100 ms before returning; an interrupt
            // during that pause is ignored.
            if (proxy != null) {
                proxy.onProgress(1f)
                try {
                    Thread.sleep(100)
                } catch (e: Exception) {
                }
            }
            // The first value is the result URL from the notice, the second is the face URL that
            // was sent to the server.
            return it.url to userFaceUrl
        } ?: run {
            // No notice was stored when the wait ended, so the call reports a timeout.
            throw TimeoutException()
        }
    }

    fun uploadBytes(data: ByteArray, name: String): String {
        return doUpload(null, data, name, false, null)
    }

    fun uploadFile(file: File): String {
        return doUpload(file, null, null, false, null)
    }

    /**
     * With fileNameOnly set, the return value is the bare object key instead of the full http URL.
     */
    fun uploadFileWithCallback(file: File, fileNameOnly: Boolean = false, callback: OSSProgressCallback<PutObjectRequest>? = null): String {
        return doUpload(file, null, null, fileNameOnly, callback)
    }

    /**
     * Exactly one of file or bytes is used, and file wins when both are given. Bytes need a name
     * whose extension picks the token's file type. Client and service errors from OSS are rethrown
     * as AliUploadException with the same message.
     */
    private fun doUpload(file: File?, bytes: ByteArray?, name: String?, fileNameOnly: Boolean = false, callback: OSSProgressCallback<PutObjectRequest>? = null): String {

        LogUtil.log("janedoe", "${file?.absolutePath} ${file?.length()}")

        if (file == null && bytes == null) {
            throw RuntimeException("这是要上传啥？")
        }
        if (bytes != null && name == null) {
            throw RuntimeException("上传数据，麻烦带个名字xxx.xxx的")
        }

        // A file's own name is used when there is one, so the name parameter only matters for byte
        // uploads.
        val fileName = file?.let { it.name } ?: (name ?: "")
        if (!fileName.contains(".")) {
            throw RuntimeException("这是啥文件啊？")
        }

        // The type is everything after the first dot: "photo.jpg" gives "jpg" and "a.tar.gz" gives
        // "tar.gz".
        val fileType = fileName.substring(fileName.indexOf(".") + 1)
        val info = RestClient.builder()
                .setUrl("/matche/upload/uploadApi/getUploadToken")
                .addParam("file_type", fileType)
                .buildSync(TokenInfo::class.java)
                .execute()

        // The STS provider is built from the token fields returned by the server, and the
        // expiration from that same reply is copied onto each federation token the provider hands
        // out.
        val client = OSSClient(KlCore.context, info.endpoint, object : OSSStsTokenCredentialProvider(info.accessKey, info.accessSecret, info.securityToken) {
            override fun getFederationToken(): OSSFederationToken {
                val token = super.getFederationToken()
                token?.expiration = info.expiration
                return token
            }
        })

        // Files are uploaded from their path, byte arrays from memory; both go to the key chosen
        // by the server.
        val request = if (file != null) {
            PutObjectRequest(info.bucketName, info.fileName, file.absolutePath)
        } else {
            PutObjectRequest(info.bucketName, info.fileName, bytes)
        }

        request.progressCallback = callback
        try {
            client.putObject(request)
        } catch (e: ClientException) {
            throw AliUploadException(e.message)
        } catch (e: ServiceException) {
            throw AliUploadException(e.message)
        }
        return if(fileNameOnly)info.fileName else "http://${info.bucketName}.${info.endpoint}/${info.fileName}"
    }

    /**
     * Uploads the current log file, always asking the server for a "zip" token regardless of the
     * file's own extension.
     */
    fun uploadLog(): String {
        val file = LogUtil.getLogFile()
        LogUtil.log("janedoe", "${file.absolutePath} ${file.length()}")

        val fileName = file.name
        if (!fileName.contains(".")) {
            throw RuntimeException("这是啥文件啊？")
        }
        val fileType = "zip"
        val info = RestClient.builder()
                .setUrl("/matche/upload/uploadApi/getUploadToken")
                .addParam("file_type", fileType)
                .buildSync(TokenInfo::class.java)
                .execute()

        val client = OSSClient(KlCore.context, info.endpoint, object : OSSStsTokenCredentialProvider(info.accessKey, info.accessSecret, info.securityToken) {
            override fun getFederationToken(): OSSFederationToken {
                val token = super.getFederationToken()
                token?.expiration = info.expiration
                return token
            }
        })

        // Only the last path segment of the server's key is replaced, so "a/b/123.zip" becomes
        // "a/b/log.zip"; a key with no "/" is kept unchanged.
        val targetKey = info.fileName.replaceAfterLast("/", "log.zip")
        LogUtil.log("janedoe", "${targetKey}")
        val request =  PutObjectRequest(info.bucketName, targetKey, file.absolutePath)

        try {
            client.putObject(request)
        } catch (e: ClientException) {
            throw AliUploadException(e.message)
        } catch (e: ServiceException) {
            throw AliUploadException(e.message)
        }
        return "http://${info.bucketName}.${info.endpoint}/${targetKey}"
    }

    /**
     * Maps task ids to their maker. Either the waiting caller or the notice handler may create an
     * entry, whichever runs first.
     */
    private val makers = ConcurrentHashMap<Long, ImNtfMagicFaceMaker>()

    /** The MAGIC_FACE_NTF notice: hands the result to the maker of its task and wakes it. */
    fun onMagicFaceNtf(ntf: ImNtfMagicFace) {
        // Kotlin's getOrPut on a ConcurrentMap stores through putIfAbsent, so a notice and its
        // waiting caller end up with the same maker and lock even when they race. Setting the
        // result while holding the lock means a waiter that checks under the lock cannot miss it.
        val maker = makers.getOrPut(ntf.taskId) { ImNtfMagicFaceMaker(ntf.taskId, Any(), null) }
        synchronized(maker.lock) {
            maker.imNtfMagicFace = ntf
            (maker.lock as java.lang.Object).notifyAll()
        }
    }

    /**
     * One task's rendezvous point: lock is the monitor both sides synchronize on, and
     * imNtfMagicFace stays null until the notice is stored.
     */
    private data class ImNtfMagicFaceMaker(val task_id: Long, val lock: Any, var imNtfMagicFace: ImNtfMagicFace?)
}
