package vchat.faceme.message.widget;

import com.alibaba.android.arouter.launcher.ARouter;

import vchat.common.helper.PermissionHelper;

/**
 * Opens the album page once storage permission is granted. The panel passed in is not kept.
 */
class ConversationControlPanelView$5 implements PermissionHelper.PermissionSuccessListener {
    ConversationControlPanelView$5(ConversationControlPanelView conversationControlPanelView) {
    }

    @Override
    public void onPermissionGranted(String permission) {
        ARouter.getInstance().build("/message/chat/album").navigation();
    }
}
