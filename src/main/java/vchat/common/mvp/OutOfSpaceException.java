package vchat.common.mvp;

/**
 * Not enough storage left for a download; LocaleException gives it code -8 and its own message.
 */
public class OutOfSpaceException extends RuntimeException {
}
