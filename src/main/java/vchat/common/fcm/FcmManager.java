/*
 * Keeps the device's Firebase Cloud Messaging token and sends it to the app server for the
 * logged-in user. The single instance is built lazily on the first getInstance call, and its
 * constructor starts an asynchronous token fetch. A successful fetch stores the token, uploads it
 * and then subscribes to the topic. setFcmToken lets other code replace the token, and it uploads
 * again. An upload is skipped unless a non-empty token is known and the user is logged in, and
 * nothing here retries a skipped upload.
 */
package vchat.common.fcm;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.brinotia.deercommon.bean.base.BaseResponse;
import com.kevin.core.http.net.RestClient;
import com.kevin.core.http.net.RestClientBuilder;
import com.kevin.core.utils.LogUtil;

import org.jetbrains.annotations.NotNull;

import vchat.common.manager.UserManager;
import vchat.common.mvp.IExec;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;

public class FcmManager {
    /**
     * The fetch callback, setFcmToken and the upload all share this field. It starts empty, and an
     * empty value blocks uploads until a token arrives.
     */
    String fcmToken = "";

    private void subscribeToTopic() {
        FirebaseMessaging.getInstance().subscribeToTopic("matche_all")
            .addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    LogUtil.d("sam_fcm", "subscribe to topic");
                }
            });
    }

    /**
     * Holder idiom: the JVM initializes this nested class, and so builds the instance, only on the
     * first getInstance call, and does it once even with concurrent callers.
     */
    private static final class HOLDER {
        private static final FcmManager INSTANCE = new FcmManager();
    }

    public static FcmManager getInstance() {
        return HOLDER.INSTANCE;
    }

    private void fetchFcmToken() {
        FirebaseInstanceId.getInstance().getInstanceId()
            .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(@NonNull Task<InstanceIdResult> task) {
                    if (!task.isSuccessful()) {
                        LogUtil.d("sam_fcm", "getInstanceId failed:" + task.getException());
                        return;
                    }
                    String token = task.getResult().getToken();
                    fcmToken = token;
                    LogUtil.d("sam_fcm", "token=>" + token + "<=");
                    // The upload runs before the topic subscription, and the topic is joined only
                    // after a token fetch has succeeded.
                    uploadFcmToken();
                    subscribeToTopic();
                }
            });
    }

    private FcmManager() {
        fetchFcmToken();
    }

    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
        uploadFcmToken();
    }

    /**
     * Uploads the FCM token to the server when a token is known and the user is logged in.
     */
    public void uploadFcmToken() {
        boolean isLogin = UserManager.getInstance().isLoggedIn();
        if (!TextUtils.isEmpty(fcmToken) && isLogin) {
            // The token is read from the field when execute runs, not when this method is called,
            // so a later setFcmToken can change what is sent.
            RxTools2Kt.subscribe(new IExec<Object>() {
                @Override
                public Object execute() throws Exception {
                    RestClientBuilder restClientBuilder = RestClient.builder();
                    restClientBuilder.addParam("fcm_token", fcmToken);
                    restClientBuilder.setUrl("/matche/user/userApi/UpdateUserFcm");
                    Object response = restClientBuilder.buildSync(BaseResponse.class).execute();
                    return response;
                }

                @Override
                public void onSuccess(Object result) {

                }

                @Override
                public void onError(@NotNull LocaleException e) {

                }
            });
        }
    }
}
