/*
 * Shows a bottom sheet with two choices: recording with the camera or picking a video from the
 * album. The matching screen opens once the needed permission groups are granted. The camera
 * choice requests camera and storage, then inside that grant callback requests microphone, storage
 * and camera before opening the recorder. It passes params as the effect id. Both screens open for
 * result with request code 10002, so the context must be an Activity. The method returns null as
 * soon as the dialog is shown.
 */
package vchat.common.webevent;

import android.app.Activity;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;

import vchat.common.R;
import vchat.common.helper.PermissionHelper;
import vchat.common.web.event.Event;
import vchat.common.widget.dialog.BottomListDialog;

/**
 * Description：录制
 */
public class RecordEvent extends Event {
    @Override
    public String handle(String params) {
        BottomListDialog.BottomListDialogBuilder builder = BottomListDialog.newBuilder();
        builder.addItems(new BottomListDialog.Item(R.string.common_camera, dialog -> {
            // The sheet is dismissed before any permission prompt appears.
            dialog.dismiss();

            PermissionHelper cameraHelper = new PermissionHelper((Activity) getContext());
            cameraHelper.setPermissionSuccessListener(new PermissionHelper.PermissionSuccessListener() {
                @Override
                public void onPermissionGranted(String permission) {
                    // The second request is nested, so the recorder opens only after both rounds
                    // report a grant.
                    PermissionHelper recordHelper = new PermissionHelper((Activity) getContext());
                    recordHelper.setPermissionSuccessListener(result -> {
                        Postcard postcard = ARouter.getInstance().build("/message/new_record_fragment");
                        postcard.withBoolean("is_from_main", true);
                        // The raw params string is passed unchanged as the effect id.
                        postcard.withString("effect_id", params);
                        postcard.withBoolean("only_record", true);
                        postcard.navigation((Activity) getContext(), 10002);
                    });
                    recordHelper.requestPermissions("android.permission-group.MICROPHONE", "android.permission-group.STORAGE",
                            "android.permission-group.CAMERA");
                }
            });
            cameraHelper.requestPermissions("android.permission-group.CAMERA", "android.permission-group.STORAGE");
        }));
        builder.addItems(new BottomListDialog.Item(R.string.common_select_from_album, dialog -> {
            dialog.dismiss();
            PermissionHelper albumHelper = new PermissionHelper((Activity) getContext());
            albumHelper.setPermissionSuccessListener(new PermissionHelper.PermissionSuccessListener() {
                @Override
                public void onPermissionGranted(String permission) {
                    // The album screen is limited to videos.
                    Postcard postcard = ARouter.getInstance().build("/message/chat/album");
                    postcard.withBoolean("only_video", true);
                    postcard.navigation((Activity) getContext(), 10002);
                }
            });
            // The album path needs only the storage group.
            albumHelper.requestPermissions("android.permission-group.STORAGE");
        }));
        // The dialog is built against the current context cast to Activity.
        builder.build((Activity) getContext()).show();
        return null;
    }
}
