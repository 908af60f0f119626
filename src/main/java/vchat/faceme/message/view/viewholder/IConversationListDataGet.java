package vchat.faceme.message.view.viewholder;

import android.content.Context;

/**
 * What the conversation row providers read from their list: the context they draw with.
 */
public interface IConversationListDataGet {
    Context onGetContext();
}
