package vchat.faceme.message.view.iv;

import java.util.List;

import vchat.common.im.bean.DisplayMessage;
import vchat.common.mvp.ForegroundView;

/**
 * A chat screen as its presenter sees it: pages of loaded messages, single rows to redraw, upload
 * progress, and the end of a load.
 */
public interface IConversationView extends ForegroundView {
    void onMessagesLoaded(List<DisplayMessage> messages);

    void finishRefresh();

    void refreshItem(int position);

    void updateProgress(DisplayMessage message, int progress);

    void scrollToBottom();

    void setPanelShown(boolean shown);

    void setRightIconType(int type);
}
