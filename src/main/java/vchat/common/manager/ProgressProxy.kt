/*
 * Wraps an upload progress listener and forwards only values above the highest one forwarded so
 * far: for 0.3, 0.2, 0.5, only 0.3 and 0.5 pass.
 */
package vchat.common.manager

/**
 * Forwards progress only when it increases.
 */
internal class ProgressProxy(private val progress: UploadManager.IProgress) : UploadManager.IProgress {

    private var lastProgress = 0f

    override fun onProgress(value: Float) {
        if (value > lastProgress) {
            lastProgress = value
            progress.onProgress(lastProgress)
        }
    }

}
