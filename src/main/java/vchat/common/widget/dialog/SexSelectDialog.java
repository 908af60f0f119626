/*
 * Full-width dialog with male and female radio buttons, each drawn with a 64dp icon above its
 * label. The check state is taken from selectedSex in onCreate. The close, cancel and confirm
 * controls all just dismiss the dialog.
 */
package vchat.common.widget.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.SizeUtils;

import vchat.common.R;

public class SexSelectDialog extends AppCompatDialog {

    /**
     * Protected, so only subclasses or code in this package can create it.
     */
    protected SexSelectDialog(Context context) {
        super(context);
    }

    /**
     * 1 checks male and 2 checks female. Any other value, including the default 0, leaves both
     * unchecked.
     */
    private int selectedSex;

    private RadioButton maleButton;
    private RadioButton femaleButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_sex_select_dialog);
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        // Spans the window width and wraps its content height; gravity is not changed here.
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);

        findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());

        maleButton = findViewById(R.id.rb_male);
        femaleButton = findViewById(R.id.rb_female);

        Drawable maleDrawable = ContextCompat.getDrawable(getContext(), R.drawable.common_select_male);
        Drawable femaleDrawable = ContextCompat.getDrawable(getContext(), R.drawable.common_select_female);

        // setCompoundDrawables draws with each drawable's own bounds, so the bounds are set here.
        // A drawable that fails to load is skipped, and its button shows no icon.
        if (maleDrawable != null) {
            // dp2px converts 64dp to pixels for the current screen density.
            maleDrawable.setBounds(0, 0, SizeUtils.dp2px(64), SizeUtils.dp2px(64));
        }
        if (femaleDrawable != null) {
            femaleDrawable.setBounds(0, 0, SizeUtils.dp2px(64), SizeUtils.dp2px(64));
        }

        // The icons go in the top slot, above each label.
        maleButton.setCompoundDrawables(null, maleDrawable, null, null);
        femaleButton.setCompoundDrawables(null, femaleDrawable, null, null);

        findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            dismiss();
        });
        findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            dismiss();
        });

        // Applied after the buttons are found, each time onCreate runs.
        maleButton.setChecked(selectedSex == 1);
        femaleButton.setChecked(selectedSex == 2);
    }

}
