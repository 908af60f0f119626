/*
 * Shows a fixed placeholder layout with only the time for messages that use this view type, 8.
 */
package vchat.faceme.message.provider;

import com.chad.library.adapter.base.BaseViewHolder;

import vchat.common.im.bean.DisplayMessage;
import vchat.faceme.message.R;
import vchat.faceme.message.provider.base.BaseMessageItemProvider;
import vchat.faceme.message.view.adapter.ConversationAdapter;

public class UnknownItemProvider extends BaseMessageItemProvider {

    public UnknownItemProvider(ConversationAdapter adapter) {

    }

    @Override
    public int viewType() {
        return 8;
    }

    @Override
    public int layout() {
        return R.layout.message_item_message_unknown;
    }

    @Override
    public void convert(BaseViewHolder holder, DisplayMessage item, int position) {
        // Only the time is bound here; the parent's convert is not called.
        showTime(holder, item, position);
    }
}
