/*
 * Builds a two-button dialog from common_upgrade_dialog. The constructor finds the views and wires
 * both buttons. UpgradeDialogBuilder collects texts, images and listeners, and build creates the
 * dialog and writes them straight into its private fields. The click handlers read the listener
 * fields only when a button is clicked, which is why build can set them after the constructor has
 * wired the clicks.
 */
package vchat.common.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;

import vchat.common.R;
import vchat.common.widget.dialog.BaseDialog;

/**
 * A dialog with a picture at its head, a title, a text and two buttons. Either button runs its
 * listener and then closes the dialog.
 */
public class UpgradeDialog extends BaseDialog {
    private ImageView headImage;
    private TextView titleView;
    private TextView contentView;
    private TextView okButton;
    private TextView cancelButton;
    private OnOkListener okListener;
    private OnCancelListener cancelListener;

    public interface OnOkListener {
        void onOk(UpgradeDialog dialog, View view);
    }

    public interface OnCancelListener {
        void onCancel(UpgradeDialog dialog, View view);
    }

    public UpgradeDialog(Context context) {
        super(context);
        // The layout has to be set first, because the findViewById calls below look up views
        // inside it.
        setContentView(R.layout.common_upgrade_dialog);
        headImage = findViewById(R.id.head_image);
        titleView = findViewById(R.id.dialog_title);
        contentView = findViewById(R.id.content);
        okButton = findViewById(R.id.btn_ok);
        cancelButton = findViewById(R.id.btn_cancel);
        // The listener runs before dismiss, so it runs while the dialog is still showing; with a
        // null listener the button only closes the dialog.
        okButton.setOnClickListener(v -> {
            if (okListener != null) {
                okListener.onOk(this, v);
            }
            dismiss();
        });
        cancelButton.setOnClickListener(v -> {
            if (cancelListener != null) {
                cancelListener.onCancel(this, v);
            }
            dismiss();
        });
    }

    /**
     * Unset values keep what the layout shows; a head image, background or colour of 0 is unset.
     */
    public static class UpgradeDialogBuilder {
        private String title;
        private @DrawableRes int headImage;
        private String content;
        private String okText;
        private String cancelText;
        private @DrawableRes int cancelBackground;
        private @ColorInt int cancelTextColor;
        private OnOkListener okListener;
        private OnCancelListener cancelListener;

        public UpgradeDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public UpgradeDialogBuilder setHeadImage(@DrawableRes int headImage) {
            this.headImage = headImage;
            return this;
        }

        public UpgradeDialogBuilder setContent(String content) {
            this.content = content;
            return this;
        }

        public UpgradeDialogBuilder setOkText(String okText) {
            this.okText = okText;
            return this;
        }

        public UpgradeDialogBuilder setOkListener(OnOkListener okListener) {
            this.okListener = okListener;
            return this;
        }

        public UpgradeDialogBuilder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public UpgradeDialogBuilder setCancelBackground(@DrawableRes int cancelBackground) {
            this.cancelBackground = cancelBackground;
            return this;
        }

        public UpgradeDialogBuilder setCancelTextColor(@ColorInt int cancelTextColor) {
            this.cancelTextColor = cancelTextColor;
            return this;
        }

        public UpgradeDialogBuilder setCancelListener(OnCancelListener cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }

        /**
         * Each call makes a new dialog from the same values, so one builder can build several
         * dialogs with the same texts and listeners.
         */
        public UpgradeDialog build(Context context) {
            UpgradeDialog dialog = new UpgradeDialog(context);
            // A resource id or colour that no setter was called for stays 0, the default of an int
            // field, which is why 0 serves as unset.
            if (headImage != 0) {
                dialog.headImage.setImageResource(headImage);
            }
            // TextUtils.isEmpty is true for both null and "", so a text that was never set, or was
            // set empty, keeps the layout's text.
            if (!TextUtils.isEmpty(title)) {
                dialog.titleView.setText(title);
            }
            if (!TextUtils.isEmpty(content)) {
                dialog.contentView.setText(content);
            }
            if (!TextUtils.isEmpty(okText)) {
                dialog.okButton.setText(okText);
            }
            if (!TextUtils.isEmpty(cancelText)) {
                dialog.cancelButton.setText(cancelText);
            }
            if (cancelBackground != 0) {
                dialog.cancelButton.setBackgroundResource(cancelBackground);
            }
            // A colour int of 0 is also fully transparent black, so passing that colour leaves the
            // layout's colour in place.
            if (cancelTextColor != 0) {
                dialog.cancelButton.setTextColor(cancelTextColor);
            }
            // The listeners are set directly, even when null; the nested builder can reach the
            // dialog's private fields.
            dialog.okListener = okListener;
            dialog.cancelListener = cancelListener;
            return dialog;
        }
    }
}
