/*
 * Shows progress and opens the media viewer for image and video chat rows, on top of the shared
 * row behaviour of BaseMessageItemProvider. updateProgress writes a progress value both onto the
 * message content and onto whichever ProcessImageView matches the message direction.
 * openMediaPreview walks the adapter's mData twice: once to find the tapped message, and once to
 * build the list of image and video messages, so the viewer opens at the tapped item. Both methods
 * read only the shared list and the given row, and keep no state of their own between calls.
 */
package vchat.faceme.message.provider.base;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;

import vchat.common.greendao.im.ImImageBean;
import vchat.common.greendao.im.ImVideoBean;
import vchat.common.greendao.im.base.BaseMediaMessageBean;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.widget.ProcessImageView;
import vchat.faceme.message.R;

public class BaseMediaMessageItemProvider extends BaseMessageItemProvider {
    /**
     * Four margin rows of four values each. They differ only in the second and fourth values,
     * which are 20 or 6.
     */
    int[][] bubbleMargins = new int[][]{{20, 20, 20, 20}, {20, 20, 20, 6}, {20, 6, 20, 6}, {20, 6, 20, 20}};

    /**
     * The base version always returns the first row, whatever the message or position. Subclasses
     * can override it to pick another row.
     */
    protected int[] getBubbleMargins(BaseViewHolder helper, DisplayMessage item, int position) {
        return bubbleMargins[0];
    }

    @Override
    public void convert(BaseViewHolder helper, DisplayMessage item, int position) {
        super.convert(helper, item, position);
    }

    /**
     * The value is stored on the content so it stays with the message, and is also pushed straight
     * to the visible image view.
     */
    public void updateProgress(DisplayMessage item, int progressInt, BaseViewHolder helper) {
        if (item.getContent() instanceof BaseMediaMessageBean) {
            BaseMediaMessageBean content = (BaseMediaMessageBean) item.getContent();
            content.progressInt = progressInt;
        }

        ProcessImageView imageView;
        // Sent rows draw into iv_send and all other directions into iv_receive. The null check
        // covers layouts that lack the chosen view.
        if (item.getMessageDirection() == DisplayMessage.DisplayMessageDirection.SEND) {
            imageView = helper.getView(R.id.iv_send);
        } else {
            imageView = helper.getView(R.id.iv_receive);
        }
        if (imageView != null) {
            imageView.setProgress(progressInt);
        }
    }

    public void openMediaPreview(DisplayMessage data, boolean silence) {
        // Matching is by reference. If the message is not in mData, the index stays 0.
        int currentIndex = 0;
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i) == data) {
                currentIndex = i;
                break;
            }
        }

        ArrayList<DisplayMessage> mediaList = new ArrayList<>();
        int fixIndex = 0;
        for (int i = 0; i < mData.size(); i++) {
            // Only ImImageBean and ImVideoBean contents are collected. For example, rows [text,
            // image, text, video] with the video tapped at index 3 give mediaList [image, video]
            // and fixIndex 1.
            if (mData.get(i).getContent() instanceof ImImageBean || mData.get(i).getContent() instanceof ImVideoBean) {
                mediaList.add(mData.get(i));

                if (currentIndex == i) {
                    fixIndex = mediaList.size() - 1;
                }
            }
        }

        Postcard postcard = ARouter.getInstance().build("/mediaplayer/player");
        postcard.withParcelableArrayList("videos", mediaList);
        postcard.withInt("position", fixIndex);
        postcard.withBoolean("silence", silence);
        postcard.navigation();
    }
}
