package vchat.common.im;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.MessageContent;

import vchat.common.greendao.im.MessageExtra;
import vchat.common.im.bean.DisplayConversation;
import vchat.common.im.bean.DisplayMessage;

/**
 * Messages to a stranger that were not sent: stored locally as failed, so the sender sees them.
 */
public class StrangerChatManager {

    public interface IInsertFakeMessage {
        void onInserted(DisplayMessage messages);
    }

    /**
     * Stores content for userId in the conversation of the given type value as a failed message;
     * nothing goes out. The callback hears only of a stored message.
     */
    public static void insertFakeMessage(int type, String userId, MessageContent content, MessageExtra extra,
                                         final IInsertFakeMessage callback) {
        DisplayConversation.DisplayConversationType conversationType = DisplayConversation.DisplayConversationType.PRIVATE;
        for (DisplayConversation.DisplayConversationType value : DisplayConversation.DisplayConversationType.values()) {
            if (value.getValue() == type) {
                conversationType = value;
            }
        }
        RongyunUtily.getInstance().sendFakeMessage(userId, content, extra, conversationType,
                new RongyunUtily.RongResultCallBack<DisplayMessage>() {
                    @Override
                    public void onSuccess(DisplayMessage message) {
                        if (callback != null) {
                            callback.onInserted(message);
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });
    }
}
