/*
 * Shows a tips dialog built from the tip_change_dialog layout, with a title, content, an OK button
 * and either a cancel button or a close icon. TipsDialogBuilder collects texts and listeners, and
 * create() builds the dialog, sets each view's visibility and text, and hands the listeners over.
 * Every button goes through a DialogBtnListener whose boolean result decides whether the dialog
 * stays open. Back press and outside touches are turned off, so only the buttons close it.
 */
package vchat.common.widget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.kevin.core.app.KlCore;

import vchat.common.R;

public class TipsChangDialog extends BaseDialog {
    private TextView titleView;
    private TextView contentView;
    private TextView okButton;
    private TextView cancelButton;
    private View closeView;

    private DialogBtnListener<TipsChangDialog> okListener;
    private DialogBtnListener<TipsChangDialog> cancelListener;

    public TipsChangDialog(Context context) {
        super(context);
        initView();
    }

    /**
     * Shared by the cancel button and the close icon. cancel() is used rather than dismiss() so a
     * cancel listener registered on the Dialog fires before it closes; a listener that returns
     * true keeps the dialog open.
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
     * Runs from the constructor so every view field is set before the builder's create() reaches
     * into them.
     */
    private void initView() {
        setContentView(R.layout.tip_change_dialog);
        titleView = findViewById(R.id.dialog_title);
        contentView = findViewById(R.id.content);
        okButton = findViewById(R.id.btn_ok);
        closeView = findViewById(R.id.iv_close);

        // OK closes through dismiss(), not cancel(), so only the cancel paths report a
        // cancellation; with no listener a tap simply closes.
        if (okButton != null) {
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
         * Defaults are read through KlCore's global context when the builder is constructed, so
         * that context must be available before newBuilder() is called.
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

        public TipsDialogBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public TipsDialogBuilder setOkListener(DialogBtnListener<TipsChangDialog> okListener) {
            this.okListener = okListener;
            return this;
        }


        /**
         * A null title hides the title view and gives the content text the dialog title color
         * instead. A null content hides the content view. When cancelable is true, an empty
         * cancelText shows the close icon in place of the cancel button; when it is false both are
         * hidden and only OK remains.
         */
        public TipsChangDialog create(Context context) {
            TipsChangDialog dialog = new TipsChangDialog(context);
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

            // Set regardless of the builder's cancelable flag, which only decides which cancel
            // views are shown.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);

            return dialog;
        }

    }
}
