package vchat.common.manager;

/**
 * A magic face task that the server reported as failed, with the server's message.
 */
public class MagicFaceMakeException extends RuntimeException {

    public MagicFaceMakeException(String message) {
        super(message);
    }
}
