/*
 * Blocks the calling thread until a download from a URL into a given file finishes, then turns a
 * failed result into an app exception. downloadSync joins a task the downloader already tracks for
 * the same url and path, or creates one if there is none. It attaches a finish listener that wakes
 * the waiting thread, then starts, resumes or simply waits on the task depending on its status.
 * Once the wait ends, the task's final status and error cause decide which exception, if any, is
 * thrown.
 */
package vchat.common.manager

import com.kevin.core.R
import com.kevin.core.app.KlCore
import com.kevin.core.http.net.exception.RestException
import com.kevin.core.utils.LogUtil
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadList
import com.liulishuo.filedownloader.FileDownloader
import com.liulishuo.filedownloader.exception.FileDownloadHttpException
import com.liulishuo.filedownloader.exception.FileDownloadOutOfSpaceException
import com.liulishuo.filedownloader.model.FileDownloadStatus
import com.liulishuo.filedownloader.util.FileDownloadUtils
import vchat.common.mvp.NotifyUserException
import vchat.common.mvp.OutOfSpaceException
import java.io.File

/**
 * Help Download Files Sync.
 *
 */

class DownloadHelper {

    fun downloadSync(url: String, file: File) {
        val lock = java.lang.Object()
        // The lock is held from registering the listener until wait() releases it, so the
        // listener's notifyAll cannot run before this thread is waiting.
        val task: BaseDownloadTask = synchronized(lock) {
            // The id is derived from both url and path, so a paused or running download of the
            // same target is reused instead of being started a second time.
            var task1: BaseDownloadTask? = FileDownloadList.getImpl().get(FileDownloadUtils.generateId(url,
                    file.absolutePath))?.origin
            if (task1 == null) {
                task1 = FileDownloader.getImpl().create(url).setPath(file.absolutePath)
            }
            // wakes the waiting thread once the task has finished
            val listener = BaseDownloadTask.FinishListener {
                LogUtil.log("jdoe", "in " + it.status)
                synchronized(lock) {
                    lock.notifyAll()
                }
            }
            task1.addFinishListener(listener)
            LogUtil.log("jdoe", "in " + task1.status + " " + task1.isRunning + " " + task1.isUsing() +
                    "  " + task1.isAttached())
            try {
                if (task1.status == FileDownloadStatus.paused) {
                    if (task1.reuse()) {
                        task1.start()
                    }
                    lock.wait()
                } else if (task1.status == FileDownloadStatus.INVALID_STATUS) {
                    task1.start()
                    lock.wait()
                } else if (FileDownloadStatus.isIng(task1.status.toInt())) {
                    lock.wait()
                }
            } finally {
                // Runs in finally so the listener is detached even if wait() is interrupted.
                task1.removeFinishListener(listener)
            }
            return@synchronized task1
        }
        // A task already completed skips the wait and returns normally; a task already in an error
        // state also skips the wait and lands here to be mapped to an exception.
        if (task.status != FileDownloadStatus.completed) {
            val e: Throwable? = task.getErrorCause()
            // With no recorded cause, the user is shown the generic network error text.
            if (e == null) {
                throw NotifyUserException(KlCore.getApplicationContext().resources.getString(R.string
                        .network_error))
            }
            // HTTP failures keep the server status code in the RestException.
            if (e is FileDownloadHttpException) {
                throw RestException(e, e.code, KlCore.getApplicationContext().resources.getString(R.string
                        .network_error))
            }
            if (e is FileDownloadOutOfSpaceException) {
                throw OutOfSpaceException()
            }
            throw RestException(e)
        }
    }
}
