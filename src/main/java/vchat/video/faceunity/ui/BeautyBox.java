/*
 * A tap flips the box: performClick calls toggle, which calls setChecked, and setChecked stores
 * the state, mirrors it into the selected state and tells the one listener.
 */
package vchat.video.faceunity.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * One item of the beauty panel (BeautyBoxGroup): a box that is checked by a tap and tells its
 * listener when its state changes.
 */
public class BeautyBox extends LinearLayout implements Checkable {

    private boolean checked;
    private OnCheckedChangeListener onCheckedChangeListener;

    public BeautyBox(Context context) {
        this(context, null);
    }

    public BeautyBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // LinearLayout is not clickable by default; without this, taps never reach performClick.
        setClickable(true);
    }

    @Override
    public boolean performClick() {
        // The box is toggled before the click listeners run, so they already see the new state.
        toggle();
        return super.performClick();
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the current state again changes nothing and notifies no one.
        if (this.checked != checked) {
            this.checked = checked;
            setSelected(checked);
            if (onCheckedChangeListener != null) {
                onCheckedChangeListener.onCheckedChanged(this, checked);
            }
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        onCheckedChangeListener = listener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(BeautyBox buttonView, boolean isChecked);
    }
}
