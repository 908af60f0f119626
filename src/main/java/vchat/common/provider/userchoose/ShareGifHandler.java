/*
 * Sends a GIF to every selected contact or group with sendGifMessage, then shows the share dialog.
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
import vchat.common.im.bean.GifMessageBean;
import vchat.common.provider.ProviderFactory;
import vchat.common.provider.message.IMessageSenderProvider;

public class ShareGifHandler extends BaseHandler implements IUserChooseHandler {

    @Override
    public void shareResource(Activity activity, List<SearchTransmitBean> searchTransmitBeen,
                              TransmitResourceBean transmit_from_body) {
        IMessageSenderProvider provider = ProviderFactory.getInstance().getMessageSenderProvider();
        // The GIF is read once from the video part of the resource, and the same bean goes to
        // every recipient.
        GifMessageBean gifBean = transmit_from_body.getResourceLocal().getVideoLocal().gifMessageBean;
        ArrayList<TransmiteBean> transmiteBeans = toTransmiteBeans(searchTransmitBeen);
        for(TransmiteBean bean : transmiteBeans){
            if(bean.getContactBean() != null){
                // When the contact's user id equals the current user's id, the chat type is
                // SYSTEM; otherwise it is PRIVATE. The contact's ry id is the target.
                provider.sendGifMessage((User.getHelper().getUserId()== bean.getContactBean().getUserId() ?  DisplayConversation.DisplayConversationType.SYSTEM : DisplayConversation.DisplayConversationType.PRIVATE).getValue(), bean.getContactBean().getRyId(),
                        bean.getContactBean(), gifBean);
            } else if(null != bean.getGroup()){
                // Groups are addressed by name. A bean with neither a contact nor a group is
                // skipped.
                provider.sendGifMessage(DisplayConversation.DisplayConversationType.GROUP.getValue(), bean.getGroup().getName(),
                        bean.getGroup(), gifBean);
            }
        }
        // The dialog appears once the sends have been issued, whatever they later report.
        showShareDialog(activity, transmiteBeans);
    }

    @Override
    public int getShareType() {
        return 1;
    }
}
