/*
 * Shares a group invitation card. The card is built inside the foreground presenter's execNow: it
 * loads the group, draws a combined avatar, uploads it, and fills an ImCardInfoBean with title,
 * member count, footer and inviter. onResult then wraps the card in a Message and forwards it
 * through postTransmitEvent, which posts the event and finishes the activity, before a toast is
 * shown.
 */
package vchat.common.provider.userchoose;

import android.app.Activity;
import android.graphics.Bitmap;

import com.kevin.core.http.utils.ToastUtil;

import io.rong.imlib.model.Message;

import java.util.List;

import vchat.common.entity.SearchTransmitBean;
import vchat.common.entity.TransmitResourceBean;
import vchat.common.greendao.im.ImCardInfoBean;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.manager.UploadManager;
import vchat.common.manager.UserManager;
import vchat.common.model.GroupChatInfo;
import vchat.common.mvp.ExecPresenter;
import vchat.common.mvp.ForegroundActivity;
import vchat.common.mvp.NotifyUserException;
import vchat.common.mvp.StorageContext;
import vchat.common.provider.ProviderFactory;
import vchat.common.util.AvatarGenerator;

public class GroupCardShareHandler extends BaseHandler implements IUserChooseHandler {
    @Override
    public void shareResource(final Activity activity, final List<SearchTransmitBean> searchTransmitBeen,
                              TransmitResourceBean transmit_from_body) {
        // Only a ForegroundActivity can run the work; with any other activity this call does
        // nothing.
        if (activity instanceof ForegroundActivity) {
            ExecPresenter foregroundPresenter = ((ForegroundActivity) activity).getForegroundPresenter();
            if (foregroundPresenter == null || activity.isFinishing()) {
                return;
            }
            // The group id is read here, on the calling thread, and captured for compute.
            final long groupId = transmit_from_body.getResourceLocal().getGroupId();
            foregroundPresenter.execNow(new ExecPresenter.Exec<ImCardInfoBean>() {
                @Override
                protected ImCardInfoBean compute() throws Exception {
                    GroupChatInfo groupChatInfo = ProviderFactory.getInstance().getGroupChatProvider().findGroupById(new StorageContext(UserManager.getInstance().getUserInfo().userId), groupId, 4);
                    // A missing group ends compute by throwing NotifyUserException, so no card is
                    // built.
                    if (groupChatInfo == null) {
                        throw new NotifyUserException("group not found");
                    }
                    Bitmap bitmap = AvatarGenerator.combineGroupAvatar(groupChatInfo);
                    String groupAvatar;
                    // The finally block recycles the bitmap whether or not the upload throws; only
                    // the returned url is kept.
                    try {
                        groupAvatar = UploadManager.INSTANCE.uploadAvatar(bitmap, "groupAvatar").url;
                    } finally {
                        bitmap.recycle();
                    }
                    ImCardInfoBean imCardInfoBean = new ImCardInfoBean();
                    imCardInfoBean.groupId = groupId;
                    imCardInfoBean.avatar = groupAvatar;
                    imCardInfoBean.title = groupChatInfo.getDisplayName();
                    // The content is the result of getMemberCount followed by " Members".
                    imCardInfoBean.content = ProviderFactory.getInstance().getGroupChatProvider().getMemberCount(new StorageContext(UserManager.getInstance().getUserInfo().userId), groupId) + " Members";
                    imCardInfoBean.footer = "Group Invitation";
                    // The current user is recorded as the inviter, the same id used for the
                    // StorageContext lookups above.
                    imCardInfoBean.inviteUserId = UserManager.getInstance().getUserInfo().userId;
                    return imCardInfoBean;
                }

                @Override
                protected void onResult(ImCardInfoBean bean) {
                    // The card becomes the content of a fresh Message, which DisplayMessage.obain
                    // wraps for the transmit event.
                    Message message = new Message();
                    message.setContent(bean);
                    DisplayMessage displayMessage = DisplayMessage.obain(message);
                    postTransmitEvent(activity, searchTransmitBeen, displayMessage);
                    ToastUtil.showToastMessage("Shared");
                }
            });
        }
    }

    @Override
    public int getShareType() {
        // Returns 5, where the other handlers shown return 1.
        return 5;
    }
}
