/*
 * Badge that shows a gender icon and an age number in a single text view. bindUser takes the
 * gender from a user record and applies gender-specific backgrounds and text colours.
 * bindGenderAge takes a plain gender code and uses one shared background and grey text for both
 * genders. In both, an age of 0 shows as blank text.
 */
package vchat.common.widget.main;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import vchat.common.R;
import vchat.common.greendao.user.UserBase;

public class UserAgeView extends FrameLayout {

    /**
     * Carries the background, icon and number together; it is found during construction, so either
     * bind method can be called right after the view is created.
     */
    private AppCompatTextView ageText;

    public UserAgeView(@NonNull Context context) {
        this(context, null);
    }

    public UserAgeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public UserAgeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        View root = inflate(getContext(), R.layout.view_user_age_layout, this);
        ageText = root.findViewById(R.id.tv_gender);
    }

    /**
     * A sex value of 1 gets the male styling; any other value falls through to the female styling.
     * userInfo must not be null.
     */
    public void bindUser(UserBase userInfo, int age) {
        if (userInfo.getSex() == 1) {
            ageText.setBackgroundResource(R.drawable.common_shape_bg_male);
            // The icon sits on the left at its intrinsic size, so no bounds have to be set by
            // hand.
            Drawable drawable = getResources().getDrawable(R.mipmap.ic_male_normal);
            ageText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            ageText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_546dff));
        } else {
            ageText.setBackgroundResource(R.drawable.common_shape_bg_female);
            Drawable drawable = getResources().getDrawable(R.mipmap.ic_female_normal);
            ageText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            ageText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_ff3232));
        }

        // Zero means no age is shown: e.g. 25 becomes "25" and 0 becomes empty text, while any
        // other value is printed as is.
        if (age != 0) {
            ageText.setText(String.valueOf(age));
        } else {
            ageText.setText("");
        }

    }

    /**
     * Same rule as bindUser with a plain int: 1 is male and anything else female, and only the
     * icon differs between the branches.
     */
    public void bindGenderAge(int gender, int age) {
        if (gender == 1) {
            ageText.setBackgroundResource(R.drawable.shape_bg_btn_age_8);
            Drawable drawable = getResources().getDrawable(R.mipmap.icon_male);
            ageText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            ageText.setTextColor(ContextCompat.getColor(getContext(), R.color.common_color_999999));
        } else {
            ageText.setBackgroundResource(R.drawable.shape_bg_btn_age_8);
            Drawable drawable = getResources().getDrawable(R.mipmap.icon_female);
            ageText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            ageText.setTextColor(ContextCompat.getColor(getContext(), R.color.common_color_999999));
        }

        if (age != 0) {
            ageText.setText(String.valueOf(age));
        } else {
            ageText.setText("");
        }

    }
}
