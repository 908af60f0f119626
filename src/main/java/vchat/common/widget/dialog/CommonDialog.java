/*
 * Builds a centered confirm/cancel dialog with a title, a message, a close icon and two text
 * buttons. The constructor inflates the layout and binds the views at once. The setters only store
 * strings and listeners, which onCreate copies onto the views when the dialog is first shown, so
 * setter calls made after that are not reflected. showWithOptions fixes the cancel behavior before
 * showing, and a non-cancelable dialog also hides its cancel and close controls.
 */
package vchat.common.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.AppCompatImageView;

import javax.annotation.Nullable;

import vchat.common.R;

public class CommonDialog extends AppCompatDialog {
    private String title = "";
    private TextView titleView;
    protected TextView contentView;
    private String content = "";
    protected AppCompatImageView closeView;

    private String cancelText;
    protected TextView cancelView;
    private CancelListener cancelListener;

    private String confirmText;
    protected TextView confirmView;
    private ConfirmListener confirmListener;

    /**
     * Read in onCreate to decide whether the cancel and close views are hidden. Only
     * showWithOptions sets it, so it must be set there before the first show.
     */
    private boolean cancelable = true;

    public CommonDialog(Context context) {
        this(context, R.style.CommonDialogTheme);
    }

    private CommonDialog(Context context, int resourceId) {
        super(context, resourceId);
        // Views are bound here, before onCreate, so fields such as contentView and confirmView can
        // be used by subclasses right after construction.
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.common_dialog);
        titleView = findViewById(R.id.tv_title);
        contentView = findViewById(R.id.tv_content);
        closeView = findViewById(R.id.iv_close);
        cancelView = findViewById(R.id.tv_cancel);
        confirmView = findViewById(R.id.tv_confirm);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Every stored value is pushed into the views first, and super.onCreate is called only at
        // the end.
        contentView.setText(content);
        titleView.setText(title);
        closeView.setOnClickListener(v -> dismiss());
        // A null or empty cancel text keeps the label the layout already has; the confirm text
        // follows the same rule.
        if (!TextUtils.isEmpty(cancelText)) {
            cancelView.setText(cancelText);
        }
        // Cancel always closes the dialog after its optional listener. It uses dismiss(), so a
        // platform cancel listener on the dialog does not run.
        cancelView.setOnClickListener(v -> {
            if (cancelListener != null) {
                cancelListener.cancel();
            }
            dismiss();
        });
        if (!TextUtils.isEmpty(confirmText)) {
            confirmView.setText(confirmText);
        }
        confirmView.setOnClickListener(v -> {
            if (confirmListener != null) {
                confirmListener.onConfirm();
            }
            // When a confirm listener is set, the dialog stays open, and the listener is
            // responsible for dismissing it. With no listener, confirm closes the dialog.
            if (confirmListener == null) {
                dismiss();
            }
        });
        if (!cancelable) {
            cancelView.setVisibility(View.GONE);
            closeView.setVisibility(View.GONE);
        }
        // Runs once after the first layout pass and then removes itself, stretching the window to
        // full width with a height that follows the content; without the removal it would run
        // again on every layout change.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Window window = getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(params);
            }
        });
        super.onCreate(savedInstanceState);
    }

    public interface ConfirmListener {
        void onConfirm();
    }

    /**
     * Passing a null listener brings back the behavior where confirm closes the dialog.
     */
    public CommonDialog setConfirm(@Nullable String confirmText, ConfirmListener confirmListener) {
        this.confirmText = confirmText;
        this.confirmListener = confirmListener;
        return this;
    }


    public interface CancelListener {
        void cancel();
    }

    public CommonDialog setCancel(@Nullable String cancelText, @Nullable CancelListener cancelListener) {
        this.cancelText = cancelText;
        this.cancelListener = cancelListener;
        return this;
    }

    public CommonDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public CommonDialog setTitleText(String title) {
        this.title = title;
        return this;
    }

    /**
     * cancelAble controls both back-key cancel and whether the cancel and close views are hidden.
     * onCreate runs only on the first show, so a later call with a different value changes
     * back-key behavior but not those views.
     */
    public void showWithOptions(boolean canceledOnTouchOutside, boolean cancelAble) {
        cancelable = cancelAble;
        setCanceledOnTouchOutside(canceledOnTouchOutside);
        setCancelable(cancelable);
        super.show();
    }
}
