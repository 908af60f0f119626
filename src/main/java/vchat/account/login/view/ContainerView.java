/*
 * A LinearLayout that hosts a pickerview picker inline rather than in a dialog. onCreate adds the
 * picker's root layout as a child, and showDialog does nothing because the picker is already part
 * of this layout.
 */
package vchat.account.login.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import org.jaaksi.pickerview.dialog.IPickerDialog;
import org.jaaksi.pickerview.picker.BasePicker;

public class ContainerView extends LinearLayout implements IPickerDialog {
    public ContainerView(Context context) {
        super(context);
    }

    public ContainerView(Context context,@Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerView(Context context,@Nullable AttributeSet attrs,int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onCreate(BasePicker picker) {
        addView(picker.getRootLayout());
    }

    @Override
    public void showDialog() {

    }
}
