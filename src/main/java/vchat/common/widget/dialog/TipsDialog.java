/*
 * Builds a general tips dialog from the tip_dialog layout: an optional title, optional content, an
 * OK button and either a cancel button or a close icon. TipsDialogBuilder holds texts, a
 * cancelable flag and two listeners; create() makes the dialog, chooses which views are visible
 * and assigns the listeners to the dialog's private fields. A click calls the matching
 * DialogBtnListener, and the dialog closes unless that listener returns true. Back press and
 * outside touches never close it, so a button tap is the only way out.
 */
package vchat.common.widget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.kevin.core.app.KlCore;

import vchat.common.R;

public class TipsDialog extends BaseDialog {
    private TextView titleView;
    private TextView contentView;
    private TextView okButton;
    private TextView cancelButton;
    private View closeView;

    private DialogBtnListener<TipsDialog> okListener;
    private DialogBtnListener<TipsDialog> cancelListener;

    public TipsDialog(Context context) {
        super(context);
        initView();
    }

    /**
     * Used by both the cancel button and the close icon, so the cancel listener cannot tell them
     * apart except by the View argument.
     */
    private void onCancelClick(View v) {
        if (null != cancelListener) {
            if (!cancelListener.onClick(this, v)) {
                cancel();
            }
        } else {
            cancel();
        }
    }

    /**
     * Runs inside the constructor; create() depends on titleView, contentView, okButton,
     * cancelButton and closeView being set by the time the constructor returns.
     */
    private void initView() {
        setContentView(R.layout.tip_dialog);
        titleView = findViewById(R.id.dialog_title);
        contentView = findViewById(R.id.content);
        okButton = findViewById(R.id.btn_ok);
        closeView = findViewById(R.id.iv_close);

        if (okButton != null) {
            // A listener returning false, or no listener at all, closes through dismiss();
            // returning true leaves the dialog open, for example to validate before closing.
            okButton.setOnClickListener(v -> {
                if (null != okListener) {
                    if (!okListener.onClick(this, v))
                        dismiss();
                } else {
                    dismiss();
                }
            });
        }
        cancelButton = findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(v -> onCancelClick(v));
        closeView.setOnClickListener(v -> onCancelClick(v));
    }

    public static TipsDialogBuilder newBuilder() {
        return new TipsDialogBuilder();
    }

    public static class TipsDialogBuilder {
        /**
         * Default texts come from resources through KlCore's global context at builder
         * construction, so titles and button labels are filled unless a setter replaces them.
         */
        private CharSequence title = KlCore.getContext().getString(R.string.tips);
        private CharSequence content;
        private CharSequence okText = KlCore.getContext().getString(R.string.dialog_ok);
        private CharSequence cancelText = KlCore.getContext().getString(R.string.dialog_cancel);
        private boolean cancelable = true;

        private DialogBtnListener okListener;
        private DialogBtnListener cancelListener;

        TipsDialogBuilder() {
        }

        /**
         * Only affects which cancel controls appear; the dialog itself is always made
         * non-cancelable in create().
         */
        public TipsDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Passing null hides the content view entirely instead of showing an empty line.
         */
        public TipsDialogBuilder setContent(CharSequence content) {
            this.content = content;
            return this;
        }

        /**
         * A null or empty value leaves the OK button with the text from its layout, since create()
         * only sets non-empty text.
         */
        public TipsDialogBuilder setOkText(CharSequence okText) {
            this.okText = okText;
            return this;
        }

        public TipsDialogBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        /**
         * A null or empty value swaps the cancel button for the close icon when the dialog is
         * cancelable.
         */
        public TipsDialogBuilder setCancelText(CharSequence cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        /**
         * The resource id is turned into text at once through KlCore's context rather than the
         * context later passed to create().
         */
        public TipsDialogBuilder setContentRes(@StringRes int contentRes) {
            this.content = KlCore.getContext().getString(contentRes);
            return this;
        }

        public TipsDialogBuilder setOkTextRes(@StringRes int okTextRes) {
            this.okText = KlCore.getContext().getString(okTextRes);
            return this;
        }

        public TipsDialogBuilder setTitleRes(@StringRes int titleRes) {
            this.title = KlCore.getContext().getString(titleRes);
            return this;
        }

        public TipsDialogBuilder setCancelTextRes(@StringRes int cancelTextRes) {
            this.cancelText = KlCore.getContext().getString(cancelTextRes);
            return this;
        }

        /**
         * The listener receives the dialog itself, so it can call dismiss() or cancel() when it
         * returns true to keep control.
         */
        public TipsDialogBuilder setOkListener(DialogBtnListener<TipsDialog> okListener) {
            this.okListener = okListener;
            return this;
        }


        public TipsDialogBuilder setCancelListener(DialogBtnListener<TipsDialog> cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }

        /**
         * For example, title null, content "Retry?", cancelable true and cancelText empty give a
         * dialog with no title view, the content drawn in the title color, the OK button and the
         * close icon, with the cancel button gone.
         */
        public TipsDialog create(Context context) {
            TipsDialog dialog = new TipsDialog(context);
            dialog.titleView.setVisibility(title != null ? View.VISIBLE : View.GONE);
            if (title != null) {
                dialog.titleView.setText(title);
            } else {
                dialog.contentView.setTextColor(context.getResources().getColor(R.color.common_text_color_dialog_title));
            }
            dialog.contentView.setVisibility(content != null ? View.VISIBLE : View.GONE);
            if (content != null)
                dialog.contentView.setText(content);

            if (!TextUtils.isEmpty(okText))
                dialog.okButton.setText(okText);

            if (cancelable) {
                if (TextUtils.isEmpty(cancelText)) {
                    dialog.closeView.setVisibility(View.VISIBLE);
                    dialog.cancelButton.setVisibility(View.GONE);
                } else {
                    dialog.closeView.setVisibility(View.GONE);
                    dialog.cancelButton.setVisibility(View.VISIBLE);
                    dialog.cancelButton.setText(cancelText);
                }
            } else {
                dialog.closeView.setVisibility(View.GONE);
                dialog.cancelButton.setVisibility(View.GONE);
            }

            dialog.okListener = okListener;
            dialog.cancelListener = cancelListener;

            // Set after the listeners so the buttons, not back press or outside touches, decide
            // when it closes.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);

            return dialog;
        }

    }
}
