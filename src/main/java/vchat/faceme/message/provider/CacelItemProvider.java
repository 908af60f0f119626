/*
 * Shows a recall notice as a single tip line under the time header, with no avatar or bubble.
 */
package vchat.faceme.message.provider;

import com.chad.library.adapter.base.BaseViewHolder;

import vchat.common.im.bean.DisplayMessage;
import vchat.faceme.message.R;
import vchat.faceme.message.provider.base.BaseMessageItemProvider;
import vchat.faceme.message.view.adapter.ConversationAdapter;

/**
 * The notice left where a message was recalled: by the current user or by the other one.
 */
public class CacelItemProvider extends BaseMessageItemProvider {

    public CacelItemProvider(ConversationAdapter adapter) {
        this.adapter = adapter;
        setDataGet(adapter);
    }

    @Override
    public int viewType() {
        return 15;
    }

    @Override
    public int layout() {
        return R.layout.message_item_tips;
    }

    @Override
    public void convert(BaseViewHolder holder, DisplayMessage message, int position) {
        showTime(holder, message, position);
        // A received recall shows the sender's remark name when user info is present. Every other
        // case uses the fixed text for a recall by the current user.
        if (isReceived(message) && message.getUserInfo() != null) {
            holder.setText(R.id.tip_content, mContext.getString(R.string.message_recalled_by, message.getUserInfo().getShowRemarkName()));
        } else {
            holder.setText(R.id.tip_content, mContext.getString(R.string.message_recalled_by_me));
        }
    }
}
