/*
 * Shows video messages as sized thumbnail bubbles with a progress overlay. convert runs the base
 * binding steps, then bindVideoContent. That method measures the local file (falling back to 50x50
 * when there is no uri or no file) and fits the result into pixel bounds with computeSize. It then
 * sizes the ProcessImageView and loads the thumbnail with margins from getBubbleMargins, ordered
 * differently per direction. A tap opens the media preview. A long press shows an earphone/delete
 * popup whose choice goes to onPopupAction, where earphone opens the preview with the true flag.
 * Sent bubbles also get a resend tap that is skipped while offline or already sending.
 */
package vchat.faceme.message.provider;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kevin.core.utils.DensityUtil;
import com.kevin.core.utils.FileUtils;
import com.kevin.core.utils.LogUtil;

import vchat.common.greendao.im.ImVideoBean;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.widget.ProcessImageView;
import vchat.faceme.message.R;
import vchat.faceme.message.provider.base.BaseMediaMessageItemProvider;
import vchat.faceme.message.view.adapter.ConversationAdapter;
import vchat.faceme.message.widget.ConversationActionPopupWindow;

public class VideoItemProvider extends BaseMediaMessageItemProvider {

    public VideoItemProvider(ConversationAdapter adapter) {
        this.adapter = adapter;
        setDataGet(adapter);
    }

    @Override
    public int viewType() {
        return 4;
    }

    @Override
    public int layout() {
        return R.layout.message_item_message_detail_video;
    }


    @Override
    public void convert(BaseViewHolder holder, DisplayMessage data, int position) {
        super.convert(holder, data, position);
        LogUtil.d("kevin_conversation", "video item convert");
        setItemPadding(holder, data, position);
        showTime(holder, data, position);
        bindAvatar(holder, data, position);
        bindVideoContent(holder, data, position);
        updateSendState(holder, data);
    }

    private void bindVideoContent(BaseViewHolder baseViewHolder, DisplayMessage data, int position) {
        ImVideoBean content = (ImVideoBean) data.getContent();

        int[] size;
        // The file is measured only when the uri is present and the file exists on disk; size[0]
        // is the width and size[1] the height.
        if (content.uri != null && FileUtils.isFileExists(content.uri.getPath())) {
            size = ImageUtils.getSize(content.uri.getPath());
        } else {
            LogUtil.e("kevin_imageitem", "图片不存在");
            // The 50x50 fallback is square, so computeSize takes its width branch, raises the
            // width to minPicW and returns a minPicW by minPicW box.
            size = new int[]{50, 50};
        }
        int hei = size[1];
        int wid = size[0];
        // Margins are in dp and are converted with dpToPx when applied.
        int[] margins = getBubbleMargins(baseViewHolder, data, position);
        // The bounds are given in dp and converted to pixels, so the bubble box scales with screen
        // density.
        int maxPicW = SizeUtils.dp2px(249);
        int maxPicH = SizeUtils.dp2px(300);
        int minPicW = SizeUtils.dp2px(165);
        int[] computedSize = computeSize(wid, hei, maxPicW, maxPicH, minPicW);
        if (data.getMessageDirection() == DisplayMessage.DisplayMessageDirection.RECEIVE) {
            baseViewHolder.setGone(R.id.layout_sender, false);
            baseViewHolder.setVisible(R.id.iv_send, false);
            ProcessImageView iv = baseViewHolder.getView(R.id.iv_receive);
            baseViewHolder.setVisible(R.id.layout_receiver, true);
            baseViewHolder.setVisible(R.id.iv_receive, true);

            iv.setOnClickListener(v -> openMediaPreview(data, false));
            iv.setOnLongClickListener(v -> {
                if (dataGet != null) {
                    dataGet.onPageStart();
                }
                // The popup list is rebuilt on each long press, so index 0 maps to earphone and
                // index 1 to delete when the callback runs.
                selectedIds.clear();
                selectedIds.add(earPhoneText);
                selectedIds.add(deleteText);

                ConversationActionPopupWindow conversationActionPopupWindow = new ConversationActionPopupWindow(mContext, selectedIds, Gravity.START);
                conversationActionPopupWindow.show(baseViewHolder.getView(R.id.iv_receive),0,
                        index -> onPopupAction(selectedIds.get(index), baseViewHolder, data, position, 2));
                popupWindow = conversationActionPopupWindow;
                popupWindow.setOnDismissListener(() -> popupWindow = null);
                return true;
            });

            setViewSize(iv, computedSize);
            // Progress is reapplied on every bind, so a recycled view shows this message's upload
            // or download state.
            iv.setProgress(content.progressInt);
            // Received bubbles take the first two margins in swapped order
            if (content.uri != null) {
                iv.getIvContent()
                        .setSize(computedSize[0], computedSize[1])
                        .setMargins(DensityUtil.dpToPx(mContext, margins[1]), DensityUtil.dpToPx(mContext, margins[0]), DensityUtil.dpToPx(mContext, margins[2]), DensityUtil.dpToPx(mContext, margins[3]))
                        .load(content.uri.getPath());
            } else {
                // Without a uri, the empty-path load shows only the placeholder color at the
                // computed size.
                iv.getIvContent()
                        .setSize(computedSize[0], computedSize[1])
                        .setPlaceholder(new ColorDrawable(mContext.getResources().getColor(R.color.common_color_bg_light)))
                        .setMargins(DensityUtil.dpToPx(mContext, margins[1]), DensityUtil.dpToPx(mContext, margins[0]), DensityUtil.dpToPx(mContext, margins[2]), DensityUtil.dpToPx(mContext, margins[3])).load("");
            }
        } else {
            baseViewHolder.setGone(R.id.layout_sender, true);
            baseViewHolder.setVisible(R.id.iv_send, true);
            baseViewHolder.setVisible(R.id.layout_receiver, false);
            baseViewHolder.setVisible(R.id.iv_receive, false);
            ProcessImageView iv = baseViewHolder.getView(R.id.iv_send);

            iv.setOnClickListener(v -> openMediaPreview(data, false));
            iv.setOnLongClickListener(v -> {
                if (dataGet != null) {
                    dataGet.onPageStart();
                }
                selectedIds.clear();
                selectedIds.add(earPhoneText);
                selectedIds.add(deleteText);

                ConversationActionPopupWindow conversationActionPopupWindow = new ConversationActionPopupWindow(mContext, selectedIds, Gravity.END);
                conversationActionPopupWindow.show(baseViewHolder.getView(R.id.iv_send),0, index -> onPopupAction(selectedIds.get(index), baseViewHolder, data, position, 2));
                popupWindow = conversationActionPopupWindow;
                popupWindow.setOnDismissListener(() -> popupWindow = null);
                return true;
            });
            baseViewHolder.setOnClickListener(R.id.send_state, v -> {
                if (!NetworkUtils.isConnected()) {
                    return;
                }

                // Ignoring taps while the status is SENDING stops a second resend of a message
                // already in flight.
                if (data.getSentStatus() == DisplayMessage.DisplaySentStatus.SENDING) {
                    return;
                }

                resend(baseViewHolder, data, position, null);
            });

            setViewSize(iv, computedSize);
            iv.setProgress(content.progressInt);
            // Sent bubbles take the last two margins in swapped order
            if (content.uri != null) {
                iv.getIvContent()
                        .setSize(computedSize[0], computedSize[1])
                        .setMargins(DensityUtil.dpToPx(mContext, margins[0]), DensityUtil.dpToPx(mContext, margins[1]), DensityUtil.dpToPx(mContext, margins[3]), DensityUtil.dpToPx(mContext, margins[2]))
                        .load(content.uri.getPath());
            } else {
                iv.getIvContent()
                        .setSize(computedSize[0], computedSize[1])
                        .setPlaceholder(new ColorDrawable(mContext.getResources().getColor(R.color.common_color_bg_light)))
                        .setMargins(DensityUtil.dpToPx(mContext, margins[0]), DensityUtil.dpToPx(mContext, margins[1]), DensityUtil.dpToPx(mContext, margins[3]), DensityUtil.dpToPx(mContext, margins[2])).load("");
            }
        }
    }

    @Override
    public void onClick(BaseViewHolder helper, DisplayMessage data, int position) {
        super.onClick(helper, data, position);
    }

    @Override
    public boolean onLongClick(BaseViewHolder helper, DisplayMessage data, int position) {
        return super.onLongClick(helper, data, position);
    }

    @Override
    public boolean onPopupAction(String type, BaseViewHolder holder, DisplayMessage data, int position, int itemType) {
        boolean handle = super.onPopupAction(type, holder, data, position, itemType);
        if (!handle) {
            // earPhoneText opens the same preview as a tap, but with true as the second argument.
            if (type.equals(earPhoneText)) {
                openMediaPreview(data, true);
            }
        }
        // Returns true whether or not either class handled the type.
        return true;
    }



    /**
     * 计算图片容器宽高
     * @param picWidth
     * @param picHeight
     * @param maxPicW   最大允许的宽
     * @param maxPicH   最大允许的高
     * @param minPicW   最小允许的宽
     * @return
     */
    public int[] computeSize(int picWidth, int picHeight, int maxPicW, int maxPicH, int minPicW) {
        // Scales the picture's dimensions into a box, keeping the aspect ratio, with integer
        // division truncating. With bounds 747, 900 and 495 (249, 300 and 165 dp at 3x), a
        // 1920x1080 picture gives 747 by 747*1080/1920 = 420. A 100x80 picture is raised to width
        // 495, giving 495 by 396.
        int[] result = new int[2];
        if (picWidth >= picHeight) {
            if (maxPicW > picWidth) {
                maxPicW = picWidth;
            }
            if (maxPicW <= minPicW) {
                maxPicW = minPicW;
            }
            result[0] = maxPicW;
            result[1] = maxPicW * picHeight / picWidth;
        } else {
            // In the portrait branch, height is capped at maxPicH and width follows the ratio. For
            // example, 800x1000 gives height 900 and width 900*800/1000 = 720. If that width falls
            // below minPicW, the width is raised to minPicW and the height is recomputed from it.
            if (maxPicH > picHeight) {
                maxPicH = picHeight;
            }
            result[0] = maxPicH * picWidth / picHeight;
            result[1] = maxPicH;
            if (result[0] < minPicW) {
                result[0] = minPicW;
                result[1] = result[0] * picHeight / picWidth;
            }
        }
        return result;
    }

    private void setViewSize(View view, int[] size) {
        // Writes into the view's existing layout params, so the view must already have params from
        // its layout.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = size[0];
        layoutParams.height = size[1];
        view.setLayoutParams(layoutParams);
    }
}
