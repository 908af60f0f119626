/*
 * Sends a local image with its thumbnail by calling sendMessageWithExtra for each selected contact
 * or group, then shows the share dialog. The image path and the thumbnail both come from the
 * resource's image part, the same part ShareImageHandler reads.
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

public class ShareMagicFaceHandler extends BaseHandler implements IUserChooseHandler {
    @Override
    public void shareResource(Activity activity, List<SearchTransmitBean> searchTransmitBeen,
                              TransmitResourceBean transmit_from_body) {
        // sends the full image together with its thumbnail
        IMessageSenderProvider provider = ProviderFactory.getInstance().getMessageSenderProvider();
        // The selection becomes recipients via toTransmiteBeans, where source 1 means a contact
        // and any other source a group.
        ArrayList<TransmiteBean> transmiteBeans = toTransmiteBeans(searchTransmitBeen);
        for(TransmiteBean bean : transmiteBeans){
            if(bean.getContactBean() != null){
                // Your own contact entry goes out as a SYSTEM conversation and others as PRIVATE.
                // The image path is passed as imageUrl, with the thumbnail after it.
                provider.sendMessageWithExtra((User.getHelper().getUserId()== bean.getContactBean().getUserId() ?  DisplayConversation.DisplayConversationType.SYSTEM : DisplayConversation.DisplayConversationType.PRIVATE).getValue(),
                        bean.getContactBean().getRyId(), bean.getContactBean(), transmit_from_body.getResourceLocal().getImageLocal().imagePath, transmit_from_body.getResourceLocal().getImageLocal().thumbnail);
            } else if(null != bean.getGroup()){
                // A group recipient gets the GROUP chat type and is addressed by its name. Beans
                // with neither field set are skipped.
                provider.sendMessageWithExtra(DisplayConversation.DisplayConversationType.GROUP.getValue(), bean.getGroup().getName(),
                        bean.getGroup(), transmit_from_body.getResourceLocal().getImageLocal().imagePath, transmit_from_body.getResourceLocal().getImageLocal().thumbnail);
            }
        }

        // One dialog follows the whole loop, and its OK button opens only the first recipient's
        // chat.
        showShareDialog(activity, transmiteBeans);
    }

    @Override
    public int getShareType() {
        // Returns 1, like the image, text and GIF handlers.
        return 1;
    }
}
