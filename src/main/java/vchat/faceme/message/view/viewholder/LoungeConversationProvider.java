/*
 * Row provider for the lounge entry in the conversation list, under view type 2, distinct from the
 * 0, 1 and 4 of the other providers. convert only sets the row's title to the lounge string and
 * ignores the conversation data.
 */
package vchat.faceme.message.view.viewholder;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;

import vchat.common.im.bean.DisplayConversation;
import vchat.faceme.message.R;

/**
 * The lounge entry, which opens the box of conversations with strangers.
 */
public class LoungeConversationProvider extends BaseItemProvider<DisplayConversation, BaseViewHolder> {

    @Override
    public int viewType() {
        return 2;
    }

    @Override
    public int layout() {
        return R.layout.message_item_conversation_lounge;
    }

    @Override
    public void convert(BaseViewHolder helper, DisplayConversation data, int position) {
        helper.setText(R.id.conversation_name, mContext.getString(R.string.lounge));
    }
}
