/*
 * Binds a gift item. The sender or receiver side is chosen by message direction, the gift picture
 * is loaded on that side, and its caption is built from the gift's name and price. The send state
 * is refreshed last, after the content is bound.
 */
package vchat.faceme.message.provider;

import com.chad.library.adapter.base.BaseViewHolder;
import com.kevin.core.imageloader.FaceImageView;

import vchat.common.greendao.im.ImGiftBean;
import vchat.common.im.bean.DisplayMessage;
import vchat.faceme.message.R;
import vchat.faceme.message.provider.base.BaseMessageItemProvider;
import vchat.faceme.message.view.adapter.ConversationAdapter;

/**
 * A gift sent in the chat: its picture, its name and its price in diamonds.
 */
public class GiftItemProvider extends BaseMessageItemProvider {

    public GiftItemProvider(ConversationAdapter adapter) {
        this.adapter = adapter;
        setDataGet(adapter);
    }

    @Override
    public int viewType() {
        return 131;
    }

    @Override
    public int layout() {
        return R.layout.message_item_message_detail_gift;
    }

    @Override
    public void convert(BaseViewHolder holder, DisplayMessage message, int position) {
        super.convert(holder, message, position);
        setItemPadding(holder, message, position);
        showTime(holder, message, position);
        bindAvatar(holder, message, position);
        ImGiftBean gift = (ImGiftBean) message.getContent();
        boolean received = isReceived(message);
        holder.setGone(R.id.layout_sender, !received);
        holder.setGone(R.id.layout_receiver, received);
        FaceImageView image = holder.getView(received ? R.id.iv_receive : R.id.iv_send);
        // The remote URL is used first, then the local file path, then an empty string.
        String url = gift.getMediaUrl() != null ? gift.getMediaUrl().toString() : (gift.uri != null ? gift.uri.getPath() : "");
        image.load(url);
        // The gift name and the price fill the two arguments of the message_gift_text format in
        // that order.
        holder.setText(received ? R.id.tv_receive_gift : R.id.tv_send_gift,
                mContext.getString(R.string.message_gift_text, gift.giftName, gift.price));
        updateSendState(holder, message);
    }
}
