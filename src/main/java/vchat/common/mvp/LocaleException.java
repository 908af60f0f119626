/*
 * Wraps any Throwable in a RuntimeException that carries a numeric code, a non-null message and a
 * cancelled flag. The constructor classifies the cause in resolveException: REST errors keep their
 * own code, known local failures get fixed negative codes and cancellation is flagged. A wrapped
 * LocaleException is flattened to its innermost cause, with its code, message and flag copied
 * over. getCause returns that resolved cause, and getMessage returns the stored message instead of
 * Throwable's own.
 */
package vchat.common.mvp;

import android.database.SQLException;

import com.kevin.core.app.KlCore;
import com.kevin.core.http.net.exception.RestException;

import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeoutException;

import javax.annotation.Nonnull;

import vchat.common.R;
import vchat.common.agora.VoiceException;
import vchat.common.manager.AliUploadException;
import vchat.common.manager.MagicFaceMakeException;

public class LocaleException extends RuntimeException {
    private String message = "";
    private int code = -1;
    private boolean cancelled = false;
    private Throwable wrappedCause;

    public LocaleException(Throwable e) {
        super(e);

        // getCause reports this resolved throwable, while super.getCause still holds the exact
        // throwable passed in.
        this.wrappedCause = resolveException(e);
    }

    private Throwable getOriginalCause() {
        return super.getCause();
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public Throwable getCause() {
        return wrappedCause;
    }

    @Override
    @Nonnull
    public String getMessage() {
        return message;
    }

    private Throwable resolveException(Throwable e) {
        // Starts from the cause's own message; the branches below may replace it, and a null
        // message becomes an empty string at the end.
        message = e.getMessage();

        if (e instanceof RestException) {
            code = ((RestException) e).getCode();
        } else if (e instanceof LocaleException) {
            LocaleException exe = (LocaleException) e;
            // unwrap follows getOriginalCause through nested LocaleExceptions until it reaches a
            // cause that is not a LocaleException, or a null cause.
            e = unwrap((LocaleException) e);

            // The values come from the outer wrapped instance, whose own constructor has already
            // resolved them.
            this.message = exe.getMessage();
            this.code = exe.getCode();
            this.cancelled = exe.cancelled;

        } else if (e instanceof RongyunException) {
            message = ((RongyunException) e).getErrorCode().getMessage();
            code = -3;

        } else if (e instanceof NotifyUserException) {
            code = -4;

        } else if (e instanceof SQLException) {
            code = -2;

        } else if (e instanceof TimeoutException) {
            code = -5;

        } else if (e instanceof MagicFaceMakeException) {
            code = -6;

        } else if (e instanceof AliUploadException) {
            code = -7;

        } else if (e instanceof OutOfSpaceException) {
            code = -8;
            message = KlCore.getContext().getString(R.string.error_out_of_space);

        } else if (e instanceof CancellationException) {
            // Cancellation gets code -9, an empty message and a cancelled flag, so isCancelled
            // reports true for it.
            code = -9;
            message = "";
            setCancelled(true);
        } else if (e instanceof VoiceException) {
            code = -10;
        } else {
            // 未知异常
            code = -1;
        }
        // Keeps the @Nonnull promise of getMessage when the cause or its error code supplied a
        // null message.
        if (message == null) {
            message = "";
        }
        return e;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    private Throwable unwrap(Throwable e) {
        // For example, LocaleException(LocaleException(TimeoutException)) resolves to the
        // TimeoutException.
        while ((e instanceof LocaleException)) {
            Throwable cause = ((LocaleException) e).getOriginalCause();
            if (cause == null) {
                break;
            }
            e = cause;
        }
        return e;
    }
}
