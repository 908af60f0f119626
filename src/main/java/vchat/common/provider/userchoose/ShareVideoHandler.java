/*
 * Sends one video resource as a message to every chosen contact or group, then shows the share
 * dialog once with the full recipient list. The selected beans are converted with
 * toTransmiteBeans. Each converted bean is sent either to its contact or to its group. A contact
 * whose user id equals the current user's id gets the SYSTEM conversation type, and any other
 * contact gets PRIVATE. The video's isSendLocalFile flag chooses between postMessageWithDuration
 * and sendMessageWithDuration. Both calls get the same video path, thumbnail path and duration.
 */
package vchat.common.provider.userchoose;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import vchat.common.entity.SearchTransmitBean;
import vchat.common.entity.TransmitResourceBean;
import vchat.common.entity.TransmiteBean;
import vchat.common.greendao.user.User;
import vchat.common.im.bean.DisplayConversation;
import vchat.common.provider.ProviderFactory;
import vchat.common.provider.message.IMessageSenderProvider;

public class ShareVideoHandler extends BaseHandler implements IUserChooseHandler {

    @Override
    public int getShareType() {
        // The fixed share type of this handler is 1, while TransmitHandler uses 5.
        return 1;
    }

    @Override
    public void shareResource(Activity activity, List<SearchTransmitBean> selectTransmitUserBeanList, TransmitResourceBean resourceBean) {
        IMessageSenderProvider messageSenderProvider = ProviderFactory.getInstance().getMessageSenderProvider();
        ArrayList<TransmiteBean> transmiteBeans = toTransmiteBeans(selectTransmitUserBeanList);
        // The flag that picks the send call is read from this object, and the video fields come
        // from the same getResourceLocal() call, so a null local resource or video part throws on
        // the first recipient.
        TransmitResourceBean.LocalResource localResource = resourceBean.getResourceLocal();

        // The contact is checked before the group, so a bean carrying both is sent only to the
        // contact. A bean with neither is skipped here but still reaches showShareDialog.
        for (TransmiteBean bean : transmiteBeans) {
            if (bean.getContactBean() != null) {
                // For example, if the logged-in user id and the contact's user id are both 42, the
                // SYSTEM value is used; any other id gives PRIVATE.
                int type = User.getHelper().getUserId() == bean.getContactBean().getUserId() ? DisplayConversation.DisplayConversationType.SYSTEM.getValue() : DisplayConversation.DisplayConversationType.PRIVATE.getValue();
                if (localResource.getVideoLocal().isSendLocalFile){
                    messageSenderProvider.postMessageWithDuration(type, bean.getContactBean().getRyId(),
                            bean.getContactBean(),
                            resourceBean.getResourceLocal().getVideoLocal().videoPath,
                            resourceBean.getResourceLocal().getVideoLocal().thumbnailPath,
                            resourceBean.getResourceLocal().getVideoLocal().videoDuration);
                }else {
                    messageSenderProvider.sendMessageWithDuration(type, bean.getContactBean().getRyId(),
                            bean.getContactBean(),
                            resourceBean.getResourceLocal().getVideoLocal().videoPath,
                            resourceBean.getResourceLocal().getVideoLocal().thumbnailPath,
                            resourceBean.getResourceLocal().getVideoLocal().videoDuration);
                }

            } else if (bean.getGroup() != null) {
                int type = DisplayConversation.DisplayConversationType.GROUP.getValue();
                if (localResource.getVideoLocal().isSendLocalFile){
                    // The group branch passes the group name where the contact branch passes
                    // getRyId as the target.
                    messageSenderProvider.postMessageWithDuration(type, bean.getGroup().getName(), bean.getGroup(),
                            resourceBean.getResourceLocal().getVideoLocal().videoPath,
                            resourceBean.getResourceLocal().getVideoLocal().thumbnailPath,
                            resourceBean.getResourceLocal().getVideoLocal().videoDuration);
                }else {
                    messageSenderProvider.sendMessageWithDuration(type, bean.getGroup().getName(), bean.getGroup(),
                            resourceBean.getResourceLocal().getVideoLocal().videoPath,
                            resourceBean.getResourceLocal().getVideoLocal().thumbnailPath,
                            resourceBean.getResourceLocal().getVideoLocal().videoDuration);
                }

            }
        }

        // The dialog runs only after every send call has been made.
        showShareDialog(activity, transmiteBeans);
    }
}
