package vchat.faceme.message.view.iv;

import vchat.common.entity.ChargeInfo;
import vchat.common.greendao.user.UserBase;

/**
 * What the chat input bar asks of its screen: sending typed text, scrolling to the newest message
 * when a panel opens, the call buttons, and the partner shown in the gift panel.
 */
public interface IContralPanel {
    boolean onSendText(String text);

    void scrollToBottom();

    void onInputShown();

    void onInputHidden();

    void showLeaveRoomDialog();

    void onVideoCallClick();

    void onVoiceCallClick();

    String getRemarkName();

    UserBase getUserBase();

    ChargeInfo getChargeInfo();
}
