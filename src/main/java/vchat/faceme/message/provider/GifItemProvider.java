/*
 * Keeps the photo item's convert flow from ImageItemProvider but overrides the content binding,
 * both long-press menus and the popup handler for gif messages. The bubble is a fixed 134 dp wide,
 * and its height follows the gif's stored ratio. The loader is told to play the content as a gif.
 * Menus are built in the shared selectedIds list. The chosen label goes to onPopupAction, which
 * lets the parent handle it first and then collects received gifs into the favourite stickers on a
 * background thread.
 */
package vchat.faceme.message.provider;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.blankj.utilcode.util.SizeUtils;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kevin.core.rxtools.RxTools;

import vchat.common.greendao.im.ImGifBean;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.provider.ProviderFactory;
import vchat.common.provider.emotion.IEmotionProvider;
import vchat.common.widget.CommonToast;
import vchat.common.widget.ProcessImageView;
import vchat.faceme.message.R;
import vchat.faceme.message.view.adapter.ConversationAdapter;
import vchat.faceme.message.widget.ConversationActionPopupWindow;

/**
 * Gif messages (stickers, "Me" gifs and clips): the animation in a box of its own ratio. A received
 * gif can be collected into the favourite stickers.
 */
public class GifItemProvider extends ImageItemProvider {

    public GifItemProvider(ConversationAdapter adapter) {
        super(adapter);
    }

    @Override
    public int viewType() {
        return 128;
    }

    @Override
    public int layout() {
        return R.layout.message_item_message_detail_gif;
    }

    @Override
    protected void bindImageContent(BaseViewHolder holder, final DisplayMessage message, final int position) {
        ImGifBean content = (ImGifBean) message.getContent();
        int width = SizeUtils.dp2px(134);
        // The height keeps the gif's aspect ratio. If either stored dimension is zero or negative,
        // the box is square. Example: a 200x300 gif gets a height of 134 dp times 300 / 200, that
        // is 1.5 times the width.
        int height = content.width > 0 && content.height > 0 ? width * content.height / content.width : width;
        // Each direction hides the other side's layout and image, so a reused holder shows only
        // one of them.
        boolean received = message.getMessageDirection() == DisplayMessage.DisplayMessageDirection.RECEIVE;
        holder.setGone(R.id.layout_sender, !received);
        holder.setGone(R.id.iv_send, !received);
        holder.setGone(R.id.layout_receiver, received);
        holder.setGone(R.id.iv_receive, received);
        ProcessImageView imageView = holder.getView(received ? R.id.iv_receive : R.id.iv_send);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = width;
        params.height = height;
        imageView.setLayoutParams(params);
        imageView.setProgress(content.progressInt);
        // Unlike the photo item, no click listener is set here, so a long press is the only
        // gesture handled on the gif itself.
        imageView.setOnLongClickListener(v -> {
            if (dataGet != null) {
                dataGet.onPageStart();
            }
            if (received) {
                showReceiveMenu(holder, message, position);
            } else {
                showSendMenu(holder, message, position);
            }
            return true;
        });
        // Prefers the remote media URL, then falls back to the local file path, and uses an empty
        // string when neither exists.
        String url = content.getMediaUrl() != null ? content.getMediaUrl().toString()
                : (content.uri != null ? content.uri.getPath() : "");
        imageView.getIvContent().setSize(width, height)
                .setPlaceholder(new ColorDrawable(mContext.getResources().getColor(R.color.common_color_bg_light)))
                .asGif(true)
                .load(url);
        if (!received) {
            // A tap on the send-state indicator resends at once, with no connectivity check before
            // it as in the photo item.
            holder.setOnClickListener(R.id.send_state, v -> resend(holder, message, position, null));
        }
    }

    @Override
    protected void showReceiveMenu(BaseViewHolder holder, final DisplayMessage message, final int position) {
        // The menu for a received gif offers only collect and delete.
        selectedIds.clear();
        selectedIds.add(gifCollectText);
        selectedIds.add(deleteText);
        ConversationActionPopupWindow window = new ConversationActionPopupWindow(mContext, selectedIds, Gravity.START);
        // The chosen index is mapped back through selectedIds, which the send menu also fills. The
        // list must therefore stay unchanged while this popup is open.
        window.show(holder.getView(R.id.iv_receive), 0, index -> onPopupAction(selectedIds.get(index), holder, message, position, 1));
        popupWindow = window;
        popupWindow.setOnDismissListener(() -> popupWindow = null);
    }

    @Override
    protected void showSendMenu(BaseViewHolder holder, final DisplayMessage message, final int position) {
        selectedIds.clear();
        // Recall is offered only once the message's status is SENT.
        if (message.getSentStatus() == DisplayMessage.DisplaySentStatus.SENT) {
            selectedIds.add(cancelText);
        }
        selectedIds.add(deleteText);
        addSelected(message);
        ConversationActionPopupWindow window = new ConversationActionPopupWindow(mContext, selectedIds, Gravity.END);
        window.show(holder.getView(R.id.iv_send), 0, index -> onPopupAction(selectedIds.get(index), holder, message, position, 1));
        popupWindow = window;
        popupWindow.setOnDismissListener(() -> popupWindow = null);
    }

    @Override
    public boolean onPopupAction(String action, BaseViewHolder holder, DisplayMessage message, int position, int itemType) {
        // Labels handled by the parent chain stop here, and only the ones it rejects reach the
        // collect branch.
        if (super.onPopupAction(action, holder, message, position, itemType)) {
            return true;
        }
        if (action.equals(gifCollectText)) {
            ImGifBean content = (ImGifBean) message.getContent();
            // The count check and the insert run on the computation scheduler, and the toast is
            // shown from onResult.
            RxTools.executeOnComputation(new RxTools.IRxNewThreadWithError<Boolean>() {
                @Override
                public Boolean doInBackground(Object param) {
                    IEmotionProvider emotionProvider = ProviderFactory.getInstance().getEmotionProvider();
                    // Favourites are capped at 100. At or over the cap nothing is added and
                    // onResult shows the limit message.
                    if (emotionProvider.getFavoriteCount() < 100L) {
                        emotionProvider.addFavorite(new IEmotionProvider.StickerNativeItem(content.stickerId, content.getMediaUrl().toString(),
                                1, content.width, content.height, null, content.display_size));
                        return true;
                    }
                    return false;
                }

                @Override
                public void onResult(Boolean collected) {
                    CommonToast.show(mContext.getString(collected ? R.string.collect_success : R.string.reach_max_number));
                }

                @Override
                public void handleError(Throwable e) {
                }
            });
            return true;
        }
        return false;
    }
}
