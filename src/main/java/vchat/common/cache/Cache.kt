/*
 * Stores byte payloads as per-user files named by key plus ".cache" under the app's files
 * directory, each file starting with an 8-byte expire value. put first sums the sizes of the
 * existing cache files and, above 10 MB, deletes them all before writing the new entry. get reads
 * a file back and splits it into the expire value and the payload. Expiry is not checked here: get
 * hands the stored value to the caller. Every call touches the file system, hence the
 * worker-thread annotations.
 */
package vchat.common.cache

import androidx.annotation.WorkerThread
import com.blankj.utilcode.util.FileIOUtils
import com.kevin.core.app.KlCore
import com.kevin.core.utils.ByteUtils
import com.kevin.core.utils.DES
import com.kevin.core.utils.LogUtil
import java.io.File

/**
 * 指定大小的缓存
 *
 * Each entry is stored as an 8-byte expire value followed by the payload.
 */
@Suppress("unused")
class Cache(private val userKey: String) {

    init {
        DES()
    }

    @WorkerThread
    private fun getUserCacheDir(): File {
        val context = KlCore.getApplicationContext()
        val cacheRoot = File(context.filesDir, "cache")
        val userCacheDir = File(cacheRoot, userKey)
        if (!userCacheDir.exists()) {
            userCacheDir.mkdirs()
        }
        return userCacheDir
    }

    @WorkerThread
    private fun clearCache() {
        LogUtil.d("yaocheng","缓存删除掉")
        // Only files ending in .cache are removed; any other files in the directory stay.
        getUserCacheDir().let {
            if (it.exists() && it.isDirectory) {
                it.listFiles { _, name ->
                    name.endsWith(".cache")
                }?.forEach { file ->
                    if (file?.isFile == true) file.delete()
                }
            }
        }
    }

    @WorkerThread
    fun put(key: String, expire: Long, value: ByteArray) {
        try {
            // The size check counts only files written before this call, so the new entry can push
            // the total past the limit until the next put.
            if (getCacheSize() > CACHE_SIZE_LIMIT) {
                LogUtil.d("yaocheng", "缓存太大了")
                clearCache()
            }
            val cacheFile = File(getUserCacheDir(), key + ".cache")
            LogUtil.d("yaocheng", cacheFile.absoluteFile.toString())
            // An existing entry for the key is replaced rather than appended to.
            if (cacheFile.exists()) {
                cacheFile.delete()
            }
            cacheFile.createNewFile()
            // Layout is bytes 0-7 for the expire value, then the payload; a 100-byte value gives a
            // 108-byte file.
            ByteArray(value.size + 8).let { result ->
                System.arraycopy(ByteUtils.longToBytes(expire), 0, result, 0, 8)
                System.arraycopy(value, 0, result, 8, value.size)
                FileIOUtils.writeFileFromBytesByChannel(cacheFile, result,true)
            }
        } catch (e: Exception) {
            // Failures are logged and swallowed, so the caller gets no signal that the entry was
            // not written.
            LogUtil.e("yaocheng","[cached]", e)
        }
    }

    @WorkerThread
    private fun getCacheSize() :Long {
        // Sums only .cache files, the same set that clearCache deletes.
        var totalSize = 0L
        getUserCacheDir().let {
            if (it.exists() && it.isDirectory) {
                it.listFiles { _, name ->
                    name.endsWith(".cache")
                }?.forEach { file ->
                    totalSize += file.length()
                }
            }
        }
        return totalSize
    }

    @WorkerThread
    fun get(key: String): Pair<Long, ByteArray>? {
        val cacheFile = File(getUserCacheDir(), key + ".cache")
        if (cacheFile.exists() && cacheFile.canRead() && cacheFile.length() > 0) {
            try {
                val result = FileIOUtils.readFile2BytesByChannel(cacheFile)
                // Requires more than 8 bytes, so an entry stored with an empty payload reads back
                // as null.
                if ((result?.size ?: 0) > 8) {
                    val expire = ByteArray(8).run {
                        System.arraycopy(result, 0, this, 0, 8)
                        ByteUtils.bytesToLong(this)
                    }
                    val content = ByteArray(result.size -8).run {
                        System.arraycopy(result, 8, this, 0, this.size)
                        this
                    }
                    // First holds the stored expire value, second the payload bytes.
                    return Pair(expire, content)
                }
            } catch (e: Exception) {
                LogUtil.e("yaocheng","[cached]", e)
            }
        }
        return null
    }

    companion object {
        // 10 MB
        private const val CACHE_SIZE_LIMIT = 1024 * 1024 * 10L
    }

}
