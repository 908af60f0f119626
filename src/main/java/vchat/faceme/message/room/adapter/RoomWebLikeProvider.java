/*
 * Binds a shared web link message (viewType 7) into a row with an image, a title and a body, all
 * taken from the message's WebLink.
 */
package vchat.faceme.message.room.adapter;

import androidx.appcompat.widget.AppCompatTextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.kevin.core.imageloader.FaceImageView;

import vchat.common.entity.WebLink;
import vchat.common.im.bean.RoomMessage;
import vchat.faceme.message.R;

public class RoomWebLikeProvider extends BaseItemProvider<RoomMessage, BaseViewHolder> {

    @Override
    public int viewType() {
        return 7;
    }

    @Override
    public void convert(BaseViewHolder helper, RoomMessage item, int position) {
        FaceImageView mFivImage = helper.getView(R.id.link_image);
        AppCompatTextView mTvTitle = helper.getView(R.id.link_title);
        AppCompatTextView mTvContent = helper.getView(R.id.link_content);
        // Every viewType 7 message must carry a WebLink; a null one makes the next line throw
        // NullPointerException.
        WebLink webLink = item.getWebLink();
        mFivImage.loadImage(webLink.getImageUrl());
        mTvTitle.setText(webLink.getTitle());
        mTvContent.setText(webLink.getContent());
    }

    @Override
    public int layout() {
        return R.layout.item_roomweblink;
    }
}
