/*
 * Shows a tips dialog whose OK and cancel actions are DialogBtnView widgets from the
 * tip_dialog_vertical layout, plus a close icon with its own listener. TipsDialogBuilder collects
 * texts, drawable backgrounds, text sizes, text colors and three listeners; create() copies them
 * into a new dialog's views and fields. A button listener that returns true keeps the dialog open;
 * otherwise the dialog closes, through dismiss() for OK and cancel() for cancel and close. Back
 * press and outside touches never close it.
 */
package vchat.common.widget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.kevin.core.app.KlCore;

import vchat.common.R;
import vchat.common.widget.DialogBtnView;

public class VerticalTipsDialog extends BaseDialog {
    private TextView titleView;
    private TextView contentView;
    private DialogBtnView okButton;
    private DialogBtnView cancelButton;
    private View closeView;

    private DialogBtnListener<VerticalTipsDialog> okListener;
    private DialogBtnListener<VerticalTipsDialog> cancelListener;
    /**
     * Kept apart from cancelListener, so the close icon and the cancel button can react
     * differently even when both are visible.
     */
    private DialogBtnListener<VerticalTipsDialog> closeListener;

    public VerticalTipsDialog(Context context) {
        super(context);
        initView();
    }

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
     * Same rule as onCancelClick but for the close icon: a null listener or a false result cancels
     * the dialog.
     */
    private void onCloseClick(View v) {
        if (null != closeListener) {
            if (!closeListener.onClick(this, v)) {
                cancel();
            }
        } else {
            cancel();
        }
    }

    private void initView() {
        setContentView(R.layout.tip_dialog_vertical);
        titleView = findViewById(R.id.dialog_title);
        contentView = findViewById(R.id.content);
        okButton = findViewById(R.id.btn_ok);
        closeView = findViewById(R.id.iv_close);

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
        // The close icon uses onCloseClick, so it is not routed to the cancel listener.
        closeView.setOnClickListener(v -> onCloseClick(v));
    }

    public static TipsDialogBuilder newBuilder() {
        return new TipsDialogBuilder();
    }

    public static class TipsDialogBuilder {
        private CharSequence title = KlCore.getContext().getString(R.string.tips);
        private CharSequence content;
        private CharSequence okText = KlCore.getContext().getString(R.string.dialog_ok);
        private CharSequence cancelText = KlCore.getContext().getString(R.string.dialog_cancel);
        /**
         * -1 marks "not set"; create() then skips setBtnIcon. The two backgrounds below follow the
         * same -1 rule.
         */
        private @DrawableRes
        int okIcon = -1;
        private @DrawableRes
        int okBackground = -1;
        private @DrawableRes
        int cancelBackground = -1;
        /**
         * Passed to setBtnTextSize unless it is -1, so the default of 16 is applied to both
         * buttons unless changed.
         */
        private int okTextSize = 16;
        private int cancelTextSize = 16;
        /**
         * Unlike the drawable and size fields, create() passes the text colors to the buttons
         * without a -1 check.
         */
        private @ColorInt
        int okTextColor = -1;
        private @ColorInt
        int cancelTextColor = -1;
        private boolean cancelable = true;
        /**
         * Only matters when cancelable is true and cancelText is non-empty; the close icon then
         * appears beside the cancel button.
         */
        private boolean showClose = false;

        private DialogBtnListener okListener;
        private DialogBtnListener cancelListener;
        private DialogBtnListener closeListener;

        TipsDialogBuilder() {
        }

        public TipsDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public TipsDialogBuilder setShowClose(boolean showClose) {
            this.showClose = showClose;
            return this;
        }

        public TipsDialogBuilder setOkListener(DialogBtnListener<VerticalTipsDialog> okListener) {
            this.okListener = okListener;
            return this;
        }

        public TipsDialogBuilder setContentRes(@StringRes int contentRes) {
            this.content = KlCore.getContext().getString(contentRes);
            return this;
        }

        public TipsDialogBuilder setOkBackground(@DrawableRes int okBackground) {
            this.okBackground = okBackground;
            return this;
        }

        public TipsDialogBuilder setOkTextRes(@StringRes int okTextRes) {
            this.okText = KlCore.getContext().getString(okTextRes);
            return this;
        }

        public TipsDialogBuilder setOkTextColor(@ColorInt int okTextColor) {
            this.okTextColor = okTextColor;
            return this;
        }

        public TipsDialogBuilder setOkTextSize(int okTextSize) {
            this.okTextSize = okTextSize;
            return this;
        }

        public TipsDialogBuilder setTitleRes(@StringRes int titleRes) {
            this.title = KlCore.getContext().getString(titleRes);
            return this;
        }

        public TipsDialogBuilder setCancelBackground(@DrawableRes int cancelBackground) {
            this.cancelBackground = cancelBackground;
            return this;
        }

        public TipsDialogBuilder setContent(CharSequence content) {
            this.content = content;
            return this;
        }

        public TipsDialogBuilder setCancelTextSize(@ColorInt int cancelTextSize) {
            this.cancelTextSize = cancelTextSize;
            return this;
        }

        public TipsDialogBuilder setCancelText(CharSequence cancelText) {
            this.cancelText = cancelText;
            return this;
        }


        public TipsDialogBuilder setCloseListener(DialogBtnListener<VerticalTipsDialog> closeListener) {
            this.closeListener = closeListener;
            return this;
        }

        public TipsDialogBuilder setCancelListener(DialogBtnListener<VerticalTipsDialog> cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }


        public TipsDialogBuilder setCancelTextColor(@ColorInt int cancelTextColor) {
            this.cancelTextColor = cancelTextColor;
            return this;
        }

        /**
         * Unlike the other tips dialogs, a null title only hides the title view and leaves the
         * content color unchanged. OK text, icon, background and size are applied only when set;
         * null or empty OK text keeps the button's existing text.
         */
        public VerticalTipsDialog create(Context context) {
            VerticalTipsDialog dialog = new VerticalTipsDialog(context);
            dialog.titleView.setVisibility(title != null ? View.VISIBLE : View.GONE);
            if (title != null) {
                dialog.titleView.setText(title);
            }
            dialog.contentView.setVisibility(content != null ? View.VISIBLE : View.GONE);
            if (content != null)
                dialog.contentView.setText(content);

            if (!TextUtils.isEmpty(okText)) {
                dialog.okButton.setBtnText(okText);
            }

            if (okIcon != -1) {
                dialog.okButton.setBtnIcon(okIcon);
            }
            if (okBackground != -1) {
                dialog.okButton.setBtnBackground(okBackground);
            }
            if (okTextSize != -1) {
                dialog.okButton.setBtnTextSize(okTextSize);
            }
            dialog.okButton.setBtnTextColor(okTextColor);


            // For example, cancelable true, cancelText "No" and showClose true show both the close
            // icon and a cancel button labelled "No"; with empty cancelText only the close icon
            // shows, whatever showClose holds.
            if (cancelable) {
                if (TextUtils.isEmpty(cancelText)) {
                    dialog.closeView.setVisibility(View.VISIBLE);
                    dialog.cancelButton.setVisibility(View.GONE);
                } else {
                    if (showClose) {
                        dialog.closeView.setVisibility(View.VISIBLE);
                    } else {
                        dialog.closeView.setVisibility(View.GONE);
                    }
                    dialog.cancelButton.setVisibility(View.VISIBLE);
                    dialog.cancelButton.setBtnText(cancelText);
                }
                // Cancel styling is applied inside the cancelable branch even when the cancel
                // button itself was just hidden, and skipped entirely when cancelable is false.
                if (cancelTextSize != -1) {
                    dialog.cancelButton.setBtnTextSize(cancelTextSize);
                }
                dialog.cancelButton.setBtnTextColor(cancelTextColor);
                if (cancelBackground != -1) {
                    dialog.cancelButton.setBtnBackground(cancelBackground);
                }
            } else {
                dialog.closeView.setVisibility(View.GONE);
                dialog.cancelButton.setVisibility(View.GONE);
            }

            dialog.okListener = okListener;
            dialog.cancelListener = cancelListener;
            dialog.closeListener = closeListener;

            // Always non-cancelable here; the builder's cancelable flag only decides which cancel
            // controls appear.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);

            return dialog;
        }

    }
}
