/*
 * Turns any request failure into one unchecked exception that carries a numeric code and a
 * user-facing message. The one-argument constructor sorts the cause by type: parse failures become
 * PARSE_ERROR, connection failures become NETWORK_ERROR, Retrofit HTTP errors keep their status
 * code, and anything else becomes REQUEST_ERROR. The three-argument constructor skips that sorting
 * and stores what it is given.
 */
package com.kevin.core.http.net.exception;

import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.kevin.core.R;
import com.kevin.core.app.KlCore;

import org.json.JSONException;

import retrofit2.HttpException;

public class RestException extends RuntimeException {

    public RestException(Throwable throwable){
        super(throwable);
        // Runs after super, so both fields are filled before the constructor returns. Most
        // branches read string resources through KlCore.getContext(), which must therefore return
        // a live context.
        resolveError(throwable);
    }

    public RestException(Throwable throwable, int code, String displayMessage) {
        super(throwable);
        this.code = code;
        this.errorMessage = displayMessage;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns the resolved display text rather than the cause's message, so callers can show it
     * directly.
     */
    @Override
    public String getMessage() {
        return errorMessage;
    }

    int code ;
    String errorMessage;

    private void resolveError(Throwable cause){
        cause.printStackTrace();
        if (cause instanceof JsonParseException || cause instanceof JSONException
                || cause instanceof android.net.ParseException
                || cause instanceof JsonSyntaxException) // 解析异常
        {
            code = ERROR.PARSE_ERROR;
            errorMessage = KlCore.getContext().getResources().getString(R.string.data_parse_error);
        } else if (cause instanceof java.net.UnknownHostException||cause instanceof java.net.UnknownServiceException
                ||cause instanceof java.net.SocketTimeoutException||cause instanceof java.net.ConnectException) {
            code = ERROR.NETWORK_ERROR;
            errorMessage = KlCore.getContext().getResources().getString(R.string.network_error);
        } else if (cause instanceof HttpException) {
            final HttpException httpException = (HttpException) cause;
            // The real HTTP status (for example 404) is used as the code. The ERROR constants 0, 1
            // and 3 sit below any HTTP status and never collide with it.
            code = httpException.code();
            if (httpException.response() != null&&!TextUtils.isEmpty(httpException.response().message())){
                errorMessage = httpException.response().message();
            }  else {
                // With no reason phrase, a 404 gives the generic error text followed by " (404）".
                errorMessage = KlCore.getContext().getResources().getString(R.string.error)
                        +" (" + httpException.code() + "）";
            }

        }else {
            // 未知错误
            code = ERROR.REQUEST_ERROR;
            errorMessage = KlCore.getContext().getResources().getString(R.string.request_error);
        }
    }

    /**
     * These codes only tell the non-HTTP cases apart; HTTP failures use their status code instead.
     */
    public static class ERROR {
        /**未知错误*/
        public static final int REQUEST_ERROR = 3;

        /**
         * 解析错误
         */
        public static final int PARSE_ERROR    = 1;
        /**
         * 网络错误
         */
        public static final int NETWORK_ERROR  = 0;

    }
}
