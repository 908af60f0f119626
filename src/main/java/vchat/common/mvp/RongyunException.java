package vchat.common.mvp;

import io.rong.imlib.RongIMClient;

/**
 * An IM call that failed with the client's error code; LocaleException shows the code's message.
 */
public class RongyunException extends RuntimeException {
    private final RongIMClient.ErrorCode errorCode;

    public RongyunException(RongIMClient.ErrorCode errorCode) {
        super(errorCode == null ? null : errorCode.getMessage());
        this.errorCode = errorCode;
    }

    public RongIMClient.ErrorCode getErrorCode() {
        return errorCode;
    }
}
