/*
 * Gates ARouter navigation so that opening the face-video route with a message bean attached first
 * needs camera, storage and microphone permissions, while every other route goes straight through.
 * When the permissions are missing, it asks for them from the topmost activity and interrupts the
 * navigation if that request fails.
 */
package vchat.faceme;

import android.Manifest;
import android.content.Context;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Interceptor;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.StringUtils;
import com.orhanobut.logger.Logger;

import vchat.common.helper.PermissionHelper;

@Interceptor(priority = 1)
public class ArouterPermissionInterceptor implements IInterceptor {
    @Override
    public void process(Postcard postcard, InterceptorCallback callback) {
        // Both conditions must hold: navigating to this path without a non-null "im_message_bean"
        // extra skips the permission check and continues at once.
        if (postcard.getPath().equals("/video/face_video") && postcard.getExtras().getParcelable("im_message_bean") != null) {
            // The check uses individual permissions, but the request below asks for the matching
            // permission groups.
            if (PermissionUtils.isGranted(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)) {
                Logger.t("ArouterPermissionInterceptor").d(StringUtils.getString(R.string.text_already_camera_permission));
                callback.onContinue(postcard);
            } else {
                Logger.t("ArouterPermissionInterceptor").d(StringUtils.getString(R.string.text_not_camera_permission));
                PermissionHelper permission = new PermissionHelper(ActivityUtils.getTopActivity());
                permission.setPermissionSuccessListener(permissions -> {

                });
                // A failed request ends the navigation with an error, so the target screen is not
                // opened.
                permission.setPermissionFailListener((permissions, permissionsNeverCheck, permissionsDenied) -> callback.onInterrupt(new Throwable("CAMERA permission miss")));
                permission.requestPermissions(Manifest.permission_group.CAMERA, Manifest.permission_group.STORAGE, Manifest.permission_group.MICROPHONE);
            }
        } else {
            callback.onContinue(postcard);
        }
    }

    @Override
    public void init(Context context) {
        Logger.t("ArouterPermissionInterceptor").d("init");
    }
}
