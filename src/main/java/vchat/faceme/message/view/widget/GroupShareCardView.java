/*
 * A card showing a shared group's avatar, title, content and footer from an ImCardInfoBean. bind
 * fills the views and builds a new rectangle background each time. It picks a white bordered look
 * or a solid colored fill from the bean's in flag, and rounds each corner according to a bitmask
 * passed as position. The dp sizes are static and resolved once, when the class loads, from
 * KlCore's context.
 */
package vchat.faceme.message.view.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kevin.core.app.KlCore;
import com.kevin.core.imageloader.FaceImageView;
import com.kevin.core.utils.DensityUtil;

import java.util.Arrays;

import vchat.common.greendao.im.ImCardInfoBean;
import vchat.faceme.message.R;

public class GroupShareCardView extends FrameLayout {

    /**
     * Bit flags combined into bind's position argument; a set bit gives that corner the larger
     * radius.
     */
    public static int cornerFlagTopLeft = 1;
    public static int cornerFlagTopRight = 2;
    public static int cornerFlagBottomLeft = 4;
    public static int cornerFlagBottomRight = 8;

    private FaceImageView avatarView;
    private TextView nameView;
    private TextView descriptionView;
    private TextView footView;
    private ImageView dividerView;
    /**
     * Computed from KlCore.getContext() when the class is first loaded, so that context must be
     * available before the first card is created.
     */
    private static final int strokeWidth = DensityUtil.dpToPx(KlCore.getContext(), 1);
    private static final int cornerRadius = DensityUtil.dpToPx(KlCore.getContext(), 6);
    private static final int selectedRadius = DensityUtil.dpToPx(KlCore.getContext(), 20);

    public GroupShareCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.group_share_card_layout, this);
        avatarView = findViewById(R.id.group_card_icon);
        nameView = findViewById(R.id.group_card_name);
        descriptionView = findViewById(R.id.group_card_des);
        footView = findViewById(R.id.group_card_foot);
        dividerView = findViewById(R.id.group_card_line);
        footView.setAlpha(0.8f);
        descriptionView.setAlpha(0.8f);
    }

    /**
     * Views may be bound again. Each text and divider color set in one branch below is also set in
     * the other, so no styling carries over from an earlier bind.
     */
    public void bind(ImCardInfoBean imCardInfoBean, int position) {
        avatarView.loadImage(imCardInfoBean.avatar);
        nameView.setText(imCardInfoBean.title);

        footView.setText(imCardInfoBean.footer);
        descriptionView.setText(imCardInfoBean.content);

        // A new drawable is built per call, so cards never share corner or color state.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);

        float[] viewRadii = new float[8];
        applyCornerRadii(position, viewRadii);
        gradientDrawable.setCornerRadii(viewRadii);
        // When in is true, the card is a white fill with a thin grey border and grey secondary
        // text. Otherwise it is a solid fill with white text and a translucent white divider.
        if (imCardInfoBean.in) {
            gradientDrawable.setStroke(strokeWidth, 0xffe0e0e0);
            gradientDrawable.setColor(0xffffffff);
            nameView.setTextColor(0xff333333);
            footView.setTextColor(0xff999999);
            descriptionView.setTextColor(0xff999999);
            dividerView.setBackgroundColor(0xffe0e0e0);
        } else {
            gradientDrawable.setColor(0xfffab619);
            nameView.setTextColor(0xffffffff);
            descriptionView.setTextColor(0xffffffff);
            footView.setTextColor(0xffffffff);
            dividerView.setBackgroundColor(0x52ffffff);
        }
        this.setBackgroundDrawable(gradientDrawable);
    }

    private void applyCornerRadii(int position, float[] radii) {
        // GradientDrawable takes eight values, an x and a y radius per corner, in the order
        // top-left, top-right, bottom-right, bottom-left. That is why flag 8 maps to indexes 4 and
        // 5. Example: position 5 sets top-left and bottom-left to 20 dp and keeps 6 dp elsewhere,
        // and position 0 leaves every corner at 6 dp.
        Arrays.fill(radii, cornerRadius);
        if ((position & cornerFlagTopLeft) != 0) {
            radii[0] = radii[1] = selectedRadius;
        }
        if ((position & cornerFlagTopRight) != 0) {
            radii[2] = radii[3] = selectedRadius;
        }
        if ((position & cornerFlagBottomRight) != 0) {
            radii[4] = radii[5] = selectedRadius;
        }
        if ((position & cornerFlagBottomLeft) != 0) {
            radii[6] = radii[7] = selectedRadius;
        }
    }
}
