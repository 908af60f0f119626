/*
 * Confirmation dialog with leave and cancel actions, styled with common_dialog, whose views
 * ButterKnife binds in onCreate. Cancel dismisses the dialog by itself, while the leave action is
 * left to the caller through setLeaveClickListener.
 */
package vchat.faceme.message.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import vchat.faceme.message.R;
import vchat.faceme.message.R2;

public class ExitFromGroupDialog extends AppCompatDialog {
    public ExitFromGroupDialog(Context context) {
        this(context, R.style.common_dialog);

    }

    private ExitFromGroupDialog(Context context, int resId) {
        super(context, resId);
    }

    /**
     * show() runs first so that onCreate has inflated and bound the views; the cancel flags are
     * then applied to the dialog already on screen.
     */
    public ExitFromGroupDialog showWithOptions(boolean canceledOnTouchOutside, boolean cancelable) {
        super.show();
        setCanceledOnTouchOutside(canceledOnTouchOutside);
        setCancelable(cancelable);
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_exit_from_group);
        ButterKnife.bind(this);
    }

    /**
     * leave is bound only in onCreate, so this must be called after the dialog has been shown, for
     * example chained after showWithOptions; before that the field is null.
     */
    public ExitFromGroupDialog setLeaveClickListener(View.OnClickListener listener) {
        leave.setOnClickListener(listener);
        return this;
    }

    @BindView(R2.id.leave)
    TextView leave;

    @OnClick({R2.id.cancel})
    public void onViewClicked(View view) {
        // Only the cancel view is routed here, so this check passes on each call and dismisses the
        // dialog.
        if (view.getId() == R.id.cancel) {
            dismiss();
        }
    }
}
