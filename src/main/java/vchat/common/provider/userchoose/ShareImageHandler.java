/*
 * Posts a local image to every selected contact or group with postMessage, then shows the share
 * dialog, whose OK button opens the chat with the first recipient.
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

public class ShareImageHandler extends BaseHandler implements IUserChooseHandler {
    @Override
    public void shareResource(Activity activity, List<SearchTransmitBean> searchTransmitBeen,
                              TransmitResourceBean transmit_from_body) {
        IMessageSenderProvider provider = ProviderFactory.getInstance().getMessageSenderProvider();
        // Recipients keep the order of the selection, and the dialog later uses the first of them.
        ArrayList<TransmiteBean> transmiteBeans = toTransmiteBeans(searchTransmitBeen);
        for(TransmiteBean bean : transmiteBeans){
            if(bean.getContactBean() != null){
                // Your own contact entry goes out as a SYSTEM conversation and others as PRIVATE.
                // The image path is the last argument.
                provider.postMessage((User.getHelper().getUserId()== bean.getContactBean().getUserId() ?  DisplayConversation.DisplayConversationType.SYSTEM : DisplayConversation.DisplayConversationType.PRIVATE).getValue(),
                        bean.getContactBean().getRyId(), bean.getContactBean(), transmit_from_body.getResourceLocal().getImageLocal().imagePath);
            } else if(null != bean.getGroup()){
                // Groups get the GROUP chat type with the group's name as target. A bean with
                // neither a contact nor a group is skipped without error.
                provider.postMessage(DisplayConversation.DisplayConversationType.GROUP.getValue(), bean.getGroup().getName(),
                        bean.getGroup(), transmit_from_body.getResourceLocal().getImageLocal().imagePath);
            }
        }

        // The dialog is shown after all postMessage calls are issued, once per share rather than
        // once per recipient.
        showShareDialog(activity, transmiteBeans);
    }

    @Override
    public int getShareType() {
        // Same share type, 1, as the text, GIF and ShareMagicFaceHandler handlers.
        return 1;
    }
}
