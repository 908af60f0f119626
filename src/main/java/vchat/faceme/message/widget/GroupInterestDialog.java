/*
 * Dialog for the group-interest layout, widened to the full screen width with its height wrapping
 * the content. Only the skip button is wired, and it dismisses the dialog. The constructor is
 * protected, so only this package or subclasses can create it.
 */
package vchat.faceme.message.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import vchat.faceme.message.R;

public class GroupInterestDialog extends AppCompatDialog {
    protected GroupInterestDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_dialog_group_intrest);
        //设置宽高
        Window window = getWindow();
        // The window attributes are changed after setContentView, so the width replaces the dialog
        // theme's default width.
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        // This FlowLayout comes from the Material library's internal package, not the one in this
        // package.
        com.google.android.material.internal.FlowLayout flowLayout = findViewById(R.id.flow_layout);
        TextView next = findViewById(R.id.next);
        skipView = findViewById(R.id.skip);
        skipView.setOnClickListener(view -> {
            dismiss();
        });
    }

    private TextView skipView;

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }
}
