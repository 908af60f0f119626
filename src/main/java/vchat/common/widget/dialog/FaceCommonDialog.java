/*
 * Builds a confirm dialog with a title, an optional message or text input, and OK and cancel
 * buttons, configured through FaceDialogBuilder. The constructor inflates the layout and wires
 * both buttons. build copies the builder's non-empty strings onto the views and passes the
 * listeners in. Each button calls its listener, if one is set, and then always dismisses the
 * dialog, so a listener cannot keep it open.
 */
package vchat.common.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.alibaba.android.arouter.utils.TextUtils;

import vchat.common.R;

public class FaceCommonDialog extends AppCompatDialog {

    /**
     * These fields are package-visible so the nested builder can fill them in after construction.
     */
    TextView titleView;
    TextView contentView;
    View twoLayout;
    TextView titleOne;
    EditText editView;
    TextView okButton, cancelButton;
    OnOkListener okListener;
    OnCancelListener cancelListener;


    public interface OnOkListener {
        void onOk(FaceCommonDialog dialog, View view);
    }

    public interface OnCancelListener {
        void onCancel(FaceCommonDialog dialog, View view);
    }

    public FaceCommonDialog(Context context) {
        super(context, R.style.common_dialog);
        initViews();
    }

    public static class FaceDialogBuilder {
        /**
         * When true, the text input replaces the message view.
         */
        private boolean showEdit;
        private boolean hideCancel;
        private String title;
        private String content;
        /**
         * A non-empty value hides two_layout and shows the single title_one view in its place.
         */
        private String titleOne;
        private String okText;
        private String cancelText;
        private OnOkListener okListener;
        private OnCancelListener cancelListener;
        /**
         * Affects only outside taps; back-key cancel keeps the dialog's default.
         */
        private boolean canceledOnTouchOutside = true;


        public FaceDialogBuilder setShowEdit(boolean showEdit) {
            this.showEdit = showEdit;
            return this;
        }

        public FaceDialogBuilder setHideCancel(boolean hideCancel) {
            this.hideCancel = hideCancel;
            return this;
        }

        public FaceDialogBuilder setContent(String content) {
            this.content = content;
            return this;
        }

        public FaceDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public FaceDialogBuilder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public FaceDialogBuilder setOkText(String okText) {
            this.okText = okText;
            return this;
        }

        public FaceDialogBuilder setOkListener(OnOkListener okListener) {
            this.okListener = okListener;
            return this;
        }

        public FaceCommonDialog build(Context context) {
            final FaceCommonDialog dialog = new FaceCommonDialog(context);
            // An empty title leaves the layout's own text, so a blank value cannot clear a label;
            // the same holds for the other strings below.
            if (!TextUtils.isEmpty(title)) {
                dialog.titleView.setText(title);
            }
            if (!TextUtils.isEmpty(content)) {
                // The message view is made visible only when there is content to show.
                dialog.contentView.setVisibility(View.VISIBLE);
                dialog.contentView.setText(content);
            }
            if (!TextUtils.isEmpty(titleOne)) {
                dialog.twoLayout.setVisibility(View.GONE);
                dialog.titleOne.setVisibility(View.VISIBLE);
                dialog.titleOne.setText(titleOne);
            }
            // Runs after the content step, so when both are set the edit box is shown and the
            // message stays hidden.
            if (showEdit) {
                dialog.editView.setVisibility(View.VISIBLE);
                dialog.contentView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(okText)) {
                dialog.okButton.setText(okText);
            }
            if (!TextUtils.isEmpty(cancelText)) {
                dialog.cancelButton.setText(cancelText);
            }

            // Null listeners are skipped, leaving the dialog's field as it was.
            if (okListener != null) {
                dialog.okListener = okListener;
            }
            if (cancelListener != null) {
                dialog.cancelListener = cancelListener;
            }

            if (hideCancel) {
                dialog.cancelButton.setVisibility(View.GONE);
            }
            // Back-key cancel is not changed here.
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            return dialog;
        }
    }

    private void initViews() {
        setContentView(R.layout.common_face_dialog);
        titleView = findViewById(R.id.dialog_title);
        contentView = findViewById(R.id.content);
        titleOne = findViewById(R.id.title_one);
        twoLayout = findViewById(R.id.two_layout);
        editView = findViewById(R.id.edit);
        okButton = findViewById(R.id.btn_ok);
        if (okButton != null) {
            okButton.setOnClickListener(v -> {
                if (okListener != null) {
                    okListener.onOk(this, v);
                }
                // Dismisses after onOk returns, so a caller that needs the typed text must read
                // editView inside onOk.
                dismiss();
            });
        }

        cancelButton = findViewById(R.id.btn_cancel);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(v -> {
                if (cancelListener != null) {
                    cancelListener.onCancel(this, v);
                }
                // Uses dismiss rather than cancel, so the platform cancel callback on the dialog
                // does not fire.
                dismiss();
            });
        }

    }

    public static FaceDialogBuilder newBuilder() {
        return new FaceDialogBuilder();
    }
}
