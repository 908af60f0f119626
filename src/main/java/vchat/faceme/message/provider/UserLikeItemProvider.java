/*
 * Shows a like notice in the same tips layout that TipItemProvider uses. The text comes directly
 * from the ImMatchLikeBean content, and the time is bound after it.
 */
package vchat.faceme.message.provider;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.kevin.core.utils.LogUtil;

import vchat.common.greendao.im.ImMatchLikeBean;
import vchat.common.im.bean.DisplayMessage;
import vchat.faceme.message.R;
import vchat.faceme.message.provider.base.BaseMessageItemProvider;
import vchat.faceme.message.view.adapter.ConversationAdapter;

public class UserLikeItemProvider extends BaseMessageItemProvider {
    public UserLikeItemProvider(ConversationAdapter adapter) {
        this.adapter = adapter;
        setDataGet(adapter);
    }

    @Override
    public int viewType() {
        return 133;
    }

    @Override
    public int layout() {
        return R.layout.message_item_tips;
    }

    @Override
    public void convert(BaseViewHolder holder, DisplayMessage item, int position) {
        super.convert(holder, item, position);
        LogUtil.debug("dev_conversation", "tip item convert");
        bindLikeContent(holder, item);
        showTime(holder, item, position);
    }

    private void bindLikeContent(BaseViewHolder holder, DisplayMessage message) {
        TextView tipContent = (TextView) holder.getView(R.id.tip_content);
        // Clears any click listener a recycled tips row may carry from a failed-stranger tip.
        tipContent.setOnClickListener(null);
        ImMatchLikeBean tipBean = (ImMatchLikeBean) message.getContent();
        tipContent.setText(tipBean.content);

    }
}
