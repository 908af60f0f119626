package vchat.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import vchat.common.R;
import vchat.common.greendao.user.UserBase;

/**
 * A user's name, drawn in the VIP colour for VIP users.
 */
public class UserNameView extends AppCompatTextView {

    public UserNameView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void applyVipColor() {
        setTextColor(ContextCompat.getColor(getContext(), R.color.common_vip_name_color));
    }

    /**
     * VIP users (vip other than 0) get the VIP colour, everyone else the given colour.
     */
    public void setVipUserColor(UserBase user, @ColorInt int normalColor) {
        if (user != null && user.getVip() != 0) {
            applyVipColor();
        } else {
            setTextColor(normalColor);
        }
    }
}
