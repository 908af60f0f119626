package vchat.faceme.message.view.iv;

import java.util.ArrayList;

import vchat.common.entity.ChargeInfo;
import vchat.common.entity.GiftBean;
import vchat.common.greendao.user.UserBase;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.manager.VipManager;
import vchat.common.voice.RoomInfo;

/**
 * The one-to-one chat screen: the partner, their charge info, the room they are in, the gift list
 * and gift effects.
 */
public interface IPrivateConView extends IConversationView {
    void onContactLoaded(UserBase user);

    void onContactFetchFailed();

    void onChargeInfoLoaded(ChargeInfo chargeInfo);

    void onRoomInfoLoaded(RoomInfo roomInfo);

    void onGiftListLoaded(ArrayList<GiftBean> gifts);

    void onVipInfoLoaded(VipManager.VipInfo vipInfo, ChargeInfo chargeInfo);

    void onMessageSent(DisplayMessage message);

    void playSvgaUrl(String url);

    void showNoReplyHint();

    void onItemChanged(int position);

    void showGiftGuide();

    void hideGiftGuide();

    void hideControlPanel();
}
