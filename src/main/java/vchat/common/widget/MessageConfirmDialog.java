/*
 * Shows a two-button confirmation dialog. A nested builder collects its texts and click callbacks,
 * and build writes them into a fresh dialog. The constructor inflates the layout and wires both
 * buttons. build then fills in only the texts that are non-empty and the listeners that are
 * non-null, so anything left unset keeps the layout's default. Either button runs its callback, if
 * one is set, and then dismisses the dialog.
 */
package vchat.common.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.alibaba.android.arouter.utils.TextUtils;

import vchat.common.R;

public class MessageConfirmDialog extends AppCompatDialog {

    /**
     * Package-private so the builder can set texts on these views directly after construction.
     */
    TextView btnCancel, btnOk;

    OnOkListener okListener;
    OnCancelListener cancelListener;

    TextView titleMessage, titleMessage2;

    public MessageConfirmDialog(Context context) {
        super(context, R.style.common_dialog);
        initView();
    }

    private void initView() {
        setContentView(R.layout.common_confirm_dialog);

        titleMessage = (TextView) findViewById(R.id.title_message);
        titleMessage2 = (TextView) findViewById(R.id.title_message2);

        btnOk = (TextView) findViewById(R.id.btn_ok);
        if (btnOk != null) {
            // The callback runs before dismiss, while the dialog is still showing. The dialog
            // closes whether or not a listener was set.
            btnOk.setOnClickListener(view -> {
                if (okListener != null) {
                    okListener.onClick(view);
                }
                dismiss();
            });
        }
        btnCancel = (TextView) findViewById(R.id.btn_cancel);
        if (btnCancel != null) {
            btnCancel.setOnClickListener(view -> {
                if (cancelListener != null) {
                    cancelListener.onClick(view);
                }
                dismiss();
            });
        }
    }

    public static MessageConfirmDialogBuilder newBuilder() {
        return new MessageConfirmDialogBuilder();
    }

    public static class MessageConfirmDialogBuilder {
        private String title;
        private String title2;
        private String okText;
        private String cancelText;
        private OnOkListener okListener;
        private OnCancelListener cancelListener;

        public MessageConfirmDialogBuilder() {
        }

        public MessageConfirmDialogBuilder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public MessageConfirmDialogBuilder setOkText(String okText) {
            this.okText = okText;
            return this;
        }

        public MessageConfirmDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public MessageConfirmDialogBuilder setOkListener(OnOkListener okListener) {
            this.okListener = okListener;
            return this;
        }

        public MessageConfirmDialogBuilder setCancelListener(OnCancelListener cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }

        /**
         * Each call builds a new dialog from the builder's current values, so one builder can
         * produce several dialogs. The returned dialog has not been shown yet.
         */
        public MessageConfirmDialog build(Context context) {
            MessageConfirmDialog dialog = new MessageConfirmDialog(context);
            // Null or empty strings are skipped, leaving the text defined in the layout.
            if (!TextUtils.isEmpty(title)) {
                dialog.titleMessage.setText(title);
            }
            // The second title line is made visible only here, when its text is non-empty.
            // Otherwise its visibility stays as the layout defines it.
            if (!TextUtils.isEmpty(title2)) {
                dialog.titleMessage2.setVisibility(View.VISIBLE);
                dialog.titleMessage2.setText(title2);
            }
            if (!TextUtils.isEmpty(okText)) {
                dialog.btnOk.setText(okText);
            }
            if (!TextUtils.isEmpty(cancelText)) {
                dialog.btnCancel.setText(cancelText);
            }
            if (okListener != null) {
                dialog.okListener = okListener;
            }
            if (cancelListener != null) {
                dialog.cancelListener = cancelListener;
            }

            return dialog;
        }
    }

    public interface OnCancelListener {
        void onClick(View v);
    }

    public interface OnOkListener {
        void onClick(View v);
    }
}
