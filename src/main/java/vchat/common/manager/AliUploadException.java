package vchat.common.manager;

/**
 * An OSS upload that failed in the client or on the service; UploadManager rethrows both as this,
 * with their message only.
 */
public class AliUploadException extends RuntimeException {

    public AliUploadException(String message) {
        super(message);
    }
}
