/*
 * Binds a shared group card on the sending or receiving side. The card's picture, title, content
 * and footer are filled from the card bean. A tap on the card passes that bean to the adapter's
 * callback. The send state is refreshed after binding.
 */
package vchat.faceme.message.provider;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.kevin.core.imageloader.FaceImageView;

import vchat.common.greendao.im.ImCardInfoBean;
import vchat.common.im.bean.DisplayMessage;
import vchat.faceme.message.R;
import vchat.faceme.message.provider.base.BaseMessageItemProvider;
import vchat.faceme.message.view.adapter.ConversationAdapter;

/**
 * A shared group card: the group's picture, title, text and footer. A tap opens the card.
 */
public class GroupShareItemProvider extends BaseMessageItemProvider {

    public GroupShareItemProvider(ConversationAdapter adapter) {
        this.adapter = adapter;
        setDataGet(adapter);
    }

    @Override
    public int viewType() {
        return 130;
    }

    @Override
    public int layout() {
        return R.layout.message_item_message_detail_card;
    }

    @Override
    public void convert(BaseViewHolder holder, DisplayMessage message, int position) {
        super.convert(holder, message, position);
        setItemPadding(holder, message, position);
        showTime(holder, message, position);
        bindAvatar(holder, message, position);
        ImCardInfoBean card = (ImCardInfoBean) message.getContent();
        boolean received = isReceived(message);
        // The direction is written into the bean itself, so the same object later given to
        // onCardInfo carries whether it was received.
        card.in = received;
        holder.setGone(R.id.layout_sender, !received);
        holder.setGone(R.id.layout_receiver, received);
        // Both card views hold children with the same ids, so the lookups below fill whichever
        // side is visible.
        View cardView = holder.getView(received ? R.id.card_receive : R.id.card_send);
        ((FaceImageView) cardView.findViewById(R.id.card_image)).load(card.avatar);
        ((android.widget.TextView) cardView.findViewById(R.id.card_title)).setText(card.title);
        ((android.widget.TextView) cardView.findViewById(R.id.card_content)).setText(card.content);
        ((android.widget.TextView) cardView.findViewById(R.id.card_footer)).setText(card.footer);
        cardView.setOnClickListener(v -> {
            if (dataGet != null) {
                dataGet.onCardInfo(card);
            }
        });
        updateSendState(holder, message);
    }
}
