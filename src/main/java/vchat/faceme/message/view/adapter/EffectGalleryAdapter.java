/*
 * Binds effect thumbnails for a gallery. An item with no id is drawn as an empty slot. Any other
 * item is drawn as a round icon with a white border and a dot, which shows until its id is stored
 * as seen.
 */
package vchat.faceme.message.view.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kevin.core.imageloader.FaceImageView;

import vchat.faceme.message.R;
import vchat.faceme.message.bean.EffectBean;

public class EffectGalleryAdapter extends BaseQuickAdapter<EffectBean, BaseViewHolder> {
    @Override
    protected void convert(BaseViewHolder helper, EffectBean item) {
        // A missing id marks the empty slot: the image is cleared, the placeholder removed and the
        // dot hidden.
        if (TextUtils.isEmpty(item.getId())) {
            ((FaceImageView) helper.getView(R.id.image_view)).loadUrl("");
            helper.getView(R.id.dot).setVisibility(View.INVISIBLE);
            ((FaceImageView) helper.getView(R.id.image_view)).placeholder((Drawable) null).setBackgroundResource(R.drawable.shape_bg_empty_effect);

        } else {
            // Clears the empty-slot background that a recycled view may still carry from an
            // earlier empty item.
            helper.getView(R.id.image_view).setBackgroundResource(0);
            ((FaceImageView) helper.getView(R.id.image_view)).circle().border(Color.WHITE, SizeUtils.dp2px(2)).placeholderResource(R.mipmap.icon_default_effect).loadUrl(item.getIcon());
            // the dot marks effects whose id has not been stored as seen yet
            if (SPUtils.getInstance().getBoolean(item.getId())) {
                helper.getView(R.id.dot).setVisibility(View.INVISIBLE);
            } else {
                helper.getView(R.id.dot).setVisibility(View.VISIBLE);
            }
            helper.getView(R.id.lottie_view).setVisibility(View.INVISIBLE);
        }
    }

    protected EffectGalleryAdapter() {
        super(0);
    }
}
