/*
 * Renders PNG sticker messages in a conversation row, building on the image-message rendering it
 * inherits. bindImageContent sizes the image view from the sticker's display size and shows either
 * the sent or the received half of the row. It then loads the sticker URL with corners rounded
 * from the parent's bubble margins. Long-pressing a sticker that is not a say-hello sticker opens
 * a popup built from the inherited selectedIds list. The chosen entry goes to onPopupAction, which
 * lets the parent handle it first and otherwise adds the sticker to favorites in the background,
 * then reports the result in a toast. Each menu rebuilds selectedIds before it opens, and
 * popupWindow only points at a menu while it is open.
 */
package vchat.faceme.message.provider;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kevin.core.app.KlCore;
import com.kevin.core.rxtools.RxTools;
import com.kevin.core.utils.DensityUtil;
import com.kevin.core.utils.LogUtil;

import vchat.common.greendao.im.ImStickerPngBean;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.provider.ProviderFactory;
import vchat.common.provider.emotion.IEmotionProvider;
import vchat.common.widget.CommonToast;
import vchat.common.widget.ProcessImageView;
import vchat.faceme.message.R;
import vchat.faceme.message.view.adapter.ConversationAdapter;
import vchat.faceme.message.widget.ConversationActionPopupWindow;

public class StickerPngItemProvider extends ImageItemProvider {
    public StickerPngItemProvider(ConversationAdapter adapter) {
        super(adapter);
    }

    /**
     * Rebuilds the shared list with delete then collect before anchoring the popup at the start
     * edge of the received image. The index the popup reports is looked up in that same list, so
     * the list must not change while the menu is open.
     */
    @Override
    protected void showReceiveMenu(BaseViewHolder holder, final DisplayMessage message, final int position) {
        selectedIds.clear();
        selectedIds.add(deleteText);
        selectedIds.add(gifCollectText);
        ConversationActionPopupWindow window = new ConversationActionPopupWindow(mContext, selectedIds, Gravity.START);
        window.show(holder.getView(R.id.iv_receive), 0, index -> onPopupAction(selectedIds.get(index), holder, message, position, 1));
        // Keeping the window and nulling it on dismiss means popupWindow refers only to a menu
        // that is still showing.
        popupWindow = window;
        popupWindow.setOnDismissListener(() -> popupWindow = null);
    }

    /**
     * The sent-side menu starts with delete and then gets whatever addSelected adds for this
     * message. It has no collect entry and is anchored at the end edge of the sent image.
     */
    @Override
    protected void showSendMenu(BaseViewHolder holder, final DisplayMessage message, final int position) {
        selectedIds.clear();
        selectedIds.add(deleteText);
        addSelected(message);
        ConversationActionPopupWindow window = new ConversationActionPopupWindow(mContext, selectedIds, Gravity.END);
        window.show(holder.getView(R.id.iv_send), 0, index -> onPopupAction(selectedIds.get(index), holder, message, position, 1));
        popupWindow = window;
        popupWindow.setOnDismissListener(() -> popupWindow = null);
    }

    @Override
    public int viewType() {
        // View type key for sticker PNG rows; it differs from the other providers here, which
        // return 63, 127, 8 and 133.
        return 129;
    }

    @Override
    public int layout() {
        return R.layout.message_item_stickerpng;
    }

    @Override
    public boolean onPopupAction(String action, final BaseViewHolder holder, final DisplayMessage message, final int position, int itemType) {
        // The parent gets the action first; collect is checked only when the parent reports it
        // unhandled.
        if (!super.onPopupAction(action, holder, message, position, itemType)) {
            if (action.equals(gifCollectText)) {
                // Reading the favorite count and inserting run through
                // RxTools.executeOnComputation; the Boolean from doInBackground is passed to
                // onResult, which picks the toast.
                RxTools.executeOnComputation(new RxTools.IRxNewThreadWithError<Boolean>() {
                    @Override
                    public Boolean doInBackground(Object param) {
                        IEmotionProvider emotionProvider = ProviderFactory.getInstance().getEmotionProvider();
                        // at most 100 collected stickers
                        if (emotionProvider.getFavoriteCount() < 100L) {
                            ImStickerPngBean messageContent = (ImStickerPngBean) message.getContent();
                            // ME_PNG stickers are stored with type 3 and every other sticker type
                            // with 2.
                            int type = messageContent.type == ImStickerPngBean.StickerPngType.ME_PNG ? 3 : 2;
                            // The favorite keeps the sticker id, media URL and stored type, then
                            // height before width, a null argument and the display size.
                            emotionProvider.addFavorite(new IEmotionProvider.StickerNativeItem(messageContent.stickerId, messageContent.getMediaUrl().toString(), type, messageContent.height, messageContent.width, null, messageContent.display_size));
                            return true;
                        }
                        // Reached when the count is already 100 or more, for example 100, and that
                        // makes onResult show the reach-max toast.
                        return false;
                    }

                    @Override
                    public void onResult(Boolean collect) {
                        if (collect) {
                            CommonToast.show(mContext.getString(R.string.collect_success));
                        } else {
                            CommonToast.show(mContext.getString(R.string.reach_max_number));
                        }
                    }

                    @Override
                    public void handleError(Throwable e) {

                    }
                });
            }
        }
        // Returns true on every path, so every action counts as consumed whether or not anything
        // ran.
        return true;
    }

    @Override
    public void convert(final BaseViewHolder holder, final DisplayMessage message, final int position) {
        super.convert(holder, message, position);
        LogUtil.debug("dev_conversation", "stickypng item convert");
    }

    /**
     * Both branches size the view before loading, so the resize request and the view's layout
     * params match.
     */
    @Override
    protected void bindImageContent(BaseViewHolder holder, final DisplayMessage message, final int position) {
        ImStickerPngBean content = (ImStickerPngBean) message.getContent();
        // The margins from the parent become corner radii in dp. The receive side passes indices
        // 1, 0, 2, 3 and the send side 0, 1, 3, 2, so the two bubbles come out mirrored.
        int[] margins = super.getBubbleMargins(holder, message, position);
        // The default is a 134dp square. A displaySizeBean overrides it with its an_w and an_h in
        // dp; for example, 100 and 80 become dpToPx(100) by dpToPx(80). Otherwise a SAY_HELLO
        // sticker gets 40dp by 40dp.
        int[] size = new int[]{SizeUtils.dp2px(134.0F), SizeUtils.dp2px(134.0F)};
        if (content.displaySizeBean != null) {
            size[0] = DensityUtil.dpToPx(KlCore.getContext(), content.displaySizeBean.getAn_w());
            size[1] = DensityUtil.dpToPx(KlCore.getContext(), content.displaySizeBean.getAn_h());
        } else if (content.type == ImStickerPngBean.StickerPngType.SAY_HELLO) {
            //打招呼
            size[0] = DensityUtil.dpToPx(KlCore.getContext(), 40);
            size[1] = DensityUtil.dpToPx(KlCore.getContext(), 40);
        }
        if (message.getMessageDirection() == DisplayMessage.DisplayMessageDirection.RECEIVE) {
            // With BaseViewHolder, setGone(id, true) shows a view and false removes it from
            // layout. setVisible(id, false) only makes a view invisible, so it still takes up its
            // space.
            holder.setGone(R.id.layout_sender, Boolean.valueOf(false));
            holder.setGone(R.id.iv_send, Boolean.valueOf(false));
            ProcessImageView imageView = holder.getView(R.id.iv_receive);
            holder.setGone(R.id.layout_receiver, Boolean.valueOf(true));
            // A say-hello sticker flagged to be hidden becomes invisible rather than gone, so the
            // row keeps the sticker's size.
            if (content.type == ImStickerPngBean.StickerPngType.SAY_HELLO && message.isNeedHideSticker()) {
                holder.setVisible(R.id.iv_receive, Boolean.valueOf(false));
            } else {
                holder.setVisible(R.id.iv_receive, Boolean.valueOf(true));
            }
            setViewSize(imageView, size);
            // Say-hello stickers get no menu. Their listener is cleared explicitly because a
            // recycled row may still carry the previous message's listener.
            if (content.type != ImStickerPngBean.StickerPngType.SAY_HELLO) {
                imageView.setOnLongClickListener(v -> {
                    // dataGet may be null, and onPageStart is called before the menu opens.
                    if (dataGet != null) {
                        dataGet.onPageStart();
                    }
                    showReceiveMenu(holder, message, position);
                    return true;
                });
            } else {
                imageView.setOnLongClickListener(null);
            }

            // Progress is drawn from the stored progressInt each time the row binds.
            updateProgress(message, content.progressInt, holder);
            // The placeholder colour fills the view until the URL finishes loading at the computed
            // pixel size.
            imageView.getIvContent().resize(size[0], size[1])
                    .placeholder(new ColorDrawable(mContext.getResources().getColor(R.color.common_color_bg_light)))
                    .roundCorners(DensityUtil.dpToPx(mContext, margins[1]),
                            DensityUtil.dpToPx(mContext, margins[0]),
                            DensityUtil.dpToPx(mContext, margins[2]),
                            DensityUtil.dpToPx(mContext, margins[3]))
                    .load(content.getMediaUrl().toString());
        } else {
            // The sent branch mirrors the received one, but it also wires the send-state retry.
            holder.setGone(R.id.layout_sender, Boolean.valueOf(true));
            if (content.type == ImStickerPngBean.StickerPngType.SAY_HELLO && message.isNeedHideSticker()) {
                holder.setVisible(R.id.iv_send, false);
            } else {
                holder.setVisible(R.id.iv_send, true);
            }
            holder.setGone(R.id.layout_receiver, Boolean.valueOf(false));
            holder.setGone(R.id.iv_receive, Boolean.valueOf(false));
            ProcessImageView imageView = holder.getView(R.id.iv_send);
            setViewSize(imageView, size);
            updateProgress(message, content.progressInt, holder);
            imageView.getIvContent().resize(size[0], size[1])
                    .placeholder(new ColorDrawable(mContext.getResources().getColor(R.color.common_color_bg_light)))
                    .roundCorners(DensityUtil.dpToPx(mContext, margins[0]),
                            DensityUtil.dpToPx(mContext, margins[1]),
                            DensityUtil.dpToPx(mContext, margins[3]),
                            DensityUtil.dpToPx(mContext, margins[2]))
                    .load(content.getMediaUrl().toString());
            if (content.type != ImStickerPngBean.StickerPngType.SAY_HELLO) {
                imageView.setOnLongClickListener(v -> {
                    if (dataGet != null) {
                        dataGet.onPageStart();
                    }
                    showSendMenu(holder, message, position);
                    return true;
                });
            } else {
                imageView.setOnLongClickListener(null);
            }
            // Tapping the send state does nothing while offline; otherwise it resends the same
            // message with a null extra argument.
            holder.setOnClickListener(R.id.send_state, v -> {
                if (!NetworkUtils.isConnected()) {
                    return;
                }
                resend(holder, message, position, null);
            });
        }
    }

    /**
     * Changes the view's existing LayoutParams in place, so the view must already have params, as
     * inflated views do. Calling setLayoutParams again makes the new size take effect.
     */
    private void setViewSize(View view, int[] size) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = size[0];
        layoutParams.height = size[1];
        view.setLayoutParams(layoutParams);
    }

}
