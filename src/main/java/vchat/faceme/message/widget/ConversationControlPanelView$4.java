package vchat.faceme.message.widget;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;

import vchat.common.helper.PermissionHelper;

/**
 * Once the first request succeeds, this asks for microphone, storage and camera. Only then does it
 * open the recording page with the conversation user name. contralPanel must be set by that point.
 */
class ConversationControlPanelView$4 implements PermissionHelper.PermissionSuccessListener {
    final ConversationControlPanelView panelView;

    ConversationControlPanelView$4(ConversationControlPanelView panelView) {
        this.panelView = panelView;
    }

    @Override
    public void onPermissionGranted(String permission) {
        PermissionHelper permissionHelper = new PermissionHelper(panelView.activity);
        permissionHelper.setPermissionSuccessListener(new PermissionHelper.PermissionSuccessListener() {
            @Override
            public void onPermissionGranted(String permission) {
                Postcard postcard = ARouter.getInstance().build("/message/record_fragment");
                postcard.withString("conversation_username", panelView.contralPanel.getRemarkName());
                postcard.navigation();
            }
        });
        permissionHelper.requestPermissions("android.permission-group.MICROPHONE", "android.permission-group.STORAGE",
                "android.permission-group.CAMERA");
    }
}
