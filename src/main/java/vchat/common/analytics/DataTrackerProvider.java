/*
 * Supplies the data tracker library with its settings and its HTTP transport. Most overrides
 * return fixed values: a strategy, wall-clock time, constant strings and null. b() reads the
 * current user from the UserManager singleton. The four-argument a() posts through the Analytics
 * singleton and reports the outcome to the caller's callback.
 */
package vchat.common.analytics;

import com.jifen.platform.datatracker.HttpRequestCallback;
import com.jifen.platform.datatracker.IDataTrackerProvider;
import com.jifen.platform.datatracker.IStrategy;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

import retrofit2.Response;

import vchat.common.manager.UserManager;
import vchat.common.mvp.IExec;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;

public class DataTrackerProvider implements IDataTrackerProvider {

    @Override
    public String b() {
        try {
            // A missing user or user info throws NullPointerException here. The catch turns that,
            // and any other exception, into a null result.
            return String.valueOf(UserManager.getInstance().getUserInfo().userId);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public IStrategy d() {
        // A new strategy object is built on each call. Its three values are fixed.
        return new IStrategy() {
            @Override
            public long a() {
                return 60;
            }

            @Override
            public int b() {
                return 20;
            }

            @Override
            public int c() {
                return 20;
            }
        };
    }

    @Override
    public boolean c() {
        return false;
    }

    @Override
    public long a() {
        // Wall-clock epoch milliseconds, so the value moves if the device clock is changed.
        return System.currentTimeMillis();
    }

    @Override
    public String e() {
        // e(), f() and l() each return a constant report address, with no per-user or per-build
        // variation.
        return "http://ddd.tracker.example/report";
    }

    @Override
    public String f() {
        return "http://logserver-v3.tracker.example/report";
    }

    @Override
    public String g() {
        // g(), i() and j() return the same constant string. h() and k() return null.
        return "your_app_id";
    }

    @Override
    public void a(String url, Map<String, String> params, String body, final HttpRequestCallback callback) {
        // With no callback there is nothing to report to, so no request is made at all.
        if (callback == null) {
            return;
        }
        RxTools2Kt.subscribeIo(new IExec<Response<String>>() {
            @Override
            public Response<String> execute() throws Exception {
                try {
                    // Builds the Retrofit call and executes it synchronously inside execute.
                    // Exceptions propagate and reach onError.
                    return Analytics.getInstance().postJson(url, params, body).execute();
                } catch (Exception e) {
                    throw e;
                }
            }

            @Override
            public void onSuccess(Response<String> result) {
                // A 2xx response passes the body and status code. Any other response passes the
                // HTTP status message with a null second argument.
                if(result.isSuccessful()){
                    callback.a(result.body(),result.code());
                }else {
                    callback.a(result.message(), null);
                }
            }

            @Override
            public void onError(@NotNull LocaleException e) {
                // Failures pass the exception's message together with the exception itself.
                callback.a(e.getMessage(), e);
            }
        });
    }

    @Override
    public String h() {
        return null;
    }

    @Override
    public String i() {
        return "your_app_id";
    }

    @Override
    public String j() {
        return "your_app_id";
    }

    @Override
    public String k() {
        return null;
    }

    @Override
    public String l() {
        return "http://203.0.113.10:8887/report";
    }
}
