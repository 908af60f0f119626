/*
 * Shared steps for the share handlers. toTransmiteBeans turns the user's selected search results
 * into recipients; a handler then sends to each one and calls showShareDialog. postTransmitEvent
 * instead attaches one DisplayMessage to every recipient and hands the whole list to an event
 * subscriber. Both paths map source 1 to a contact and any other source to a group, and both can
 * end by finishing the activity.
 */
package vchat.common.provider.userchoose;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import vchat.common.R;
import vchat.common.constant.Values;
import vchat.common.entity.SearchTransmitBean;
import vchat.common.entity.TransmiteBean;
import vchat.common.event.TransmitOthersEvent;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.provider.PageNavigation;
import vchat.common.widget.UpgradeDialog;

public class BaseHandler {
    /**
     * The dialog offers two exits. OK jumps to the chat with the first recipient, and the cancel
     * button, labelled with share_more, finishes the activity.
     */
    protected void showShareDialog(final Activity activity, final ArrayList<TransmiteBean> transmiteBeans) {
        UpgradeDialog.UpgradeDialogBuilder builder = new UpgradeDialog.UpgradeDialogBuilder();
        builder.setTitle(activity.getString(R.string.shared));
        builder.setHeadImage(R.drawable.share_dialog_head);
        builder.setContent(activity.getString(R.string.share_content));
        builder.setOkText(activity.getString(R.string.goto_chat));
        builder.setOkListener(new UpgradeDialog.OnOkListener() {
            @Override
            public void onOk(UpgradeDialog dialog, View view) {
                PageNavigation.openHomeTab(activity, 0);
                if (transmiteBeans != null) {
                    // Only the first recipient decides the target. A contact opens its private
                    // conversation by ry id; otherwise a group opens by its name. A bean with
                    // neither opens only the home page.
                    TransmiteBean transmiteBean = transmiteBeans.get(0);
                    if (transmiteBean != null) {
                        if (transmiteBean.getContactBean() != null) {
                            Postcard postcard = ARouter.getInstance().build("/message/conversation/detail");
                            postcard.withString("targetId", transmiteBean.getContactBean().getRyId());
                            postcard.withInt("type", Values.CONVERSATION_TYPE_PRIVATE);
                            postcard.navigation();
                        } else if (transmiteBean.getGroup() != null) {
                            // The group route gets the group name as targetId and, unlike the
                            // private route, no type extra.
                            Postcard postcard = ARouter.getInstance().build("/message/groupconversation/detail");
                            postcard.withString("targetId", transmiteBean.getGroup().getName());
                            postcard.navigation();
                        }
                    }
                }
            }
        });
        builder.setCancelText(activity.getString(R.string.share_more));
        builder.setCancelBackground(R.drawable.common_share_bg_dialog_left);
        builder.setCancelTextColor(Color.WHITE);
        builder.setCancelListener(new UpgradeDialog.OnCancelListener() {
            @Override
            public void onCancel(UpgradeDialog dialog, View view) {
                if (activity != null) {
                    activity.finish();
                }
            }
        });
        builder.build(activity).show();
    }

    /**
     * Makes one bean per entry and keeps input order. For sources [1, 2] the result is [contact
     * bean, group bean], and an empty list gives an empty list.
     */
    protected ArrayList<TransmiteBean> toTransmiteBeans(List<SearchTransmitBean> searchTransmitBeen) {
        ArrayList<TransmiteBean> transmiteBeans = new ArrayList<>();
        for (SearchTransmitBean searchTransmitBean : searchTransmitBeen) {
            TransmiteBean transmiteBean = new TransmiteBean();
            if (1 == searchTransmitBean.source) {
                transmiteBean.setContactBean(searchTransmitBean.contactBean);
            } else {
                transmiteBean.setGroup(searchTransmitBean.group);
            }
            transmiteBeans.add(transmiteBean);
        }
        return transmiteBeans;
    }

    /**
     * Unlike the send-then-dialog path, nothing is sent here. The same displayMessage instance
     * goes into each bean, one TransmitOthersEvent carrying the whole list is posted on the
     * default EventBus, and the activity is finished only after the post.
     */
    protected void postTransmitEvent(Activity activity, List<SearchTransmitBean> searchTransmitBeen, DisplayMessage displayMessage){
        ArrayList<TransmiteBean> transmiteBeans =  new ArrayList<>();
        for (SearchTransmitBean searchTransmitBean:searchTransmitBeen){
            TransmiteBean transmiteBean = new TransmiteBean();
            if (1 == searchTransmitBean.source){
                transmiteBean.setDisplayMessage(displayMessage);
                transmiteBean.setContactBean(searchTransmitBean.contactBean);
            }else{
                transmiteBean.setDisplayMessage(displayMessage);
                transmiteBean.setGroup(searchTransmitBean.group);
            }
            transmiteBeans.add(transmiteBean);
        }
        TransmitOthersEvent event = new TransmitOthersEvent();
        event.setTransmitList(transmiteBeans);
        EventBus.getDefault().post(event);
        if (activity != null){
            activity.finish();
        }
    }
}
