/*
 * Binds photo messages and supplies the long-press menus and the save action, through protected
 * hooks that GifItemProvider overrides. convert sets padding, time and avatar, then
 * bindImageContent sizes the box, loads the picture and wires tap, long press and resend, and
 * finally the send state is refreshed. Each menu fills the shared selectedIds list with labels,
 * shows them in a popup on the visible image, and passes the chosen label to onPopupAction, which
 * lets the parent handle it first.
 */
package vchat.faceme.message.provider;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kevin.core.utils.DensityUtil;

import java.io.File;

import vchat.common.greendao.im.base.BaseMediaMessageBean;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.widget.CommonToast;
import vchat.common.widget.ProcessImageView;
import vchat.faceme.message.R;
import vchat.faceme.message.provider.base.BaseMediaMessageItemProvider;
import vchat.faceme.message.view.adapter.ConversationAdapter;
import vchat.faceme.message.widget.ConversationActionPopupWindow;

/**
 * Photo messages: the picture sized from the local file when there is one, with the upload
 * progress over it. A tap opens the media preview; the menu forwards, saves, recalls or deletes.
 */
public class ImageItemProvider extends BaseMediaMessageItemProvider {

    public ImageItemProvider(ConversationAdapter adapter) {
        this.adapter = adapter;
        setDataGet(adapter);
    }

    @Override
    public int viewType() {
        return 2;
    }

    @Override
    public int layout() {
        return R.layout.message_item_message_detail_image;
    }

    @Override
    public void convert(BaseViewHolder holder, DisplayMessage message, int position) {
        super.convert(holder, message, position);
        setItemPadding(holder, message, position);
        showTime(holder, message, position);
        bindAvatar(holder, message, position);
        bindImageContent(holder, message, position);
        updateSendState(holder, message);
    }

    protected void bindImageContent(BaseViewHolder holder, final DisplayMessage message, final int position) {
        BaseMediaMessageBean content = (BaseMediaMessageBean) message.getContent();
        // When the message's uri names a file that exists, that file's pixel size and path are
        // used. Otherwise a 165 dp square is assumed and the remote URL is loaded, or an empty
        // string when there is none.
        String localPath = content.uri == null ? null : content.uri.getPath();
        boolean local = localPath != null && FileUtils.isFileExists(localPath);
        int[] size = local ? ImageUtils.getSize(localPath) : new int[]{SizeUtils.dp2px(165), SizeUtils.dp2px(165)};
        int[] boxSize = fitSize(size[0], size[1]);
        // The base class gives margins in dp. They are converted to pixels for the loader below.
        int[] margins = getBubbleMargins(holder, message, position);
        String url = local ? localPath : (content.getMediaUrl() == null ? "" : content.getMediaUrl().toString());
        boolean received = message.getMessageDirection() == DisplayMessage.DisplayMessageDirection.RECEIVE;
        holder.setGone(R.id.layout_sender, !received);
        holder.setGone(R.id.iv_send, !received);
        holder.setGone(R.id.layout_receiver, received);
        holder.setGone(R.id.iv_receive, received);
        ProcessImageView imageView = holder.getView(received ? R.id.iv_receive : R.id.iv_send);
        setViewSize(imageView, boxSize);
        imageView.setProgress(content.progressInt);
        // A tap opens the media preview for this message.
        imageView.setOnClickListener(v -> openMediaPreview(message, false));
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
        imageView.getIvContent().setSize(boxSize[0], boxSize[1])
                .setPlaceholder(new ColorDrawable(mContext.getResources().getColor(R.color.common_color_bg_light)))
                .setMargins(DensityUtil.dpToPx(mContext, margins[0]), DensityUtil.dpToPx(mContext, margins[1]),
                        DensityUtil.dpToPx(mContext, margins[2]), DensityUtil.dpToPx(mContext, margins[3]))
                .load(url);
        if (!received) {
            holder.setOnClickListener(R.id.send_state, v -> {
                // Taps on the send-state indicator do nothing while there is no network
                // connection, so no resend is tried offline.
                if (!NetworkUtils.isConnected()) {
                    return;
                }
                resend(holder, message, position, null);
            });
        }
    }

    protected void showReceiveMenu(BaseViewHolder holder, final DisplayMessage message, final int position) {
        selectedIds.clear();
        // The menu for a received photo offers forward, save and delete, in that order.
        selectedIds.add(transmitText);
        selectedIds.add(saveToLocalText);
        selectedIds.add(deleteText);
        ConversationActionPopupWindow window = new ConversationActionPopupWindow(mContext, selectedIds, Gravity.START);
        window.show(holder.getView(R.id.iv_receive), 0, index -> onPopupAction(selectedIds.get(index), holder, message, position, 1));
        popupWindow = window;
        popupWindow.setOnDismissListener(() -> popupWindow = null);
    }

    protected void showSendMenu(BaseViewHolder holder, final DisplayMessage message, final int position) {
        selectedIds.clear();
        selectedIds.add(transmitText);
        // Recall is offered only once the message's status is SENT.
        if (message.getSentStatus() == DisplayMessage.DisplaySentStatus.SENT) {
            selectedIds.add(cancelText);
        }
        selectedIds.add(deleteText);
        ConversationActionPopupWindow window = new ConversationActionPopupWindow(mContext, selectedIds, Gravity.END);
        window.show(holder.getView(R.id.iv_send), 0, index -> onPopupAction(selectedIds.get(index), holder, message, position, 1));
        popupWindow = window;
        popupWindow.setOnDismissListener(() -> popupWindow = null);
    }

    @Override
    public boolean onPopupAction(String action, BaseViewHolder holder, DisplayMessage message, int position, int itemType) {
        if (super.onPopupAction(action, holder, message, position, itemType)) {
            return true;
        }
        // Only a photo with an existing local file can be saved. One known only by its URL shows
        // the failure toast.
        if (action.equals(saveToLocalText)) {
            BaseMediaMessageBean content = (BaseMediaMessageBean) message.getContent();
            if (content.uri != null && FileUtils.isFileExists(content.uri.getPath())) {
                // The copy goes into the app's external Pictures directory under the source file's
                // own name.
                File target = new File(mContext.getExternalFilesDir("Pictures"), new File(content.uri.getPath()).getName());
                boolean saved = FileUtils.copy(content.uri.getPath(), target.getPath());
                CommonToast.show(mContext.getString(saved ? R.string.message_saved_to_local : R.string.message_save_failed));
            } else {
                CommonToast.show(mContext.getString(R.string.message_save_failed));
            }
            return true;
        }
        return false;
    }

    /**
     * The box keeps the picture's ratio within 165 to 249 dp wide and at most 300 dp tall.
     */
    private int[] fitSize(int width, int height) {
        int maxW = SizeUtils.dp2px(249);
        int maxH = SizeUtils.dp2px(300);
        int minW = SizeUtils.dp2px(165);
        // An unknown or zero size falls back to the minimum square, which also keeps the division
        // below away from zero.
        if (width <= 0 || height <= 0) {
            return new int[]{minW, minW};
        }
        // The width is clamped to the range first, and the height is scaled from it. Example at
        // density 3: a 1000x2000 image gives w 747 and h 1494, and h is then cut to 900.
        int w = Math.max(minW, Math.min(maxW, width));
        int h = w * height / width;
        if (h > maxH) {
            h = maxH;
        }
        return new int[]{w, h};
    }

    private void setViewSize(View view, int[] size) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = size[0];
        layoutParams.height = size[1];
        view.setLayoutParams(layoutParams);
    }
}
