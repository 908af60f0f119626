/*
 * Builds a text input dialog whose title, hint, initial text, character limit, button labels and
 * optional checkbox are configured through EditDialogBuilder. The constructor inflates and binds
 * every view, and build then writes the builder's settings straight onto those views and hands
 * over the listeners. OK and cancel clicks go to DialogBtnListener callbacks whose boolean result
 * decides whether the dialog stays open. Callers read the typed text with getContent and the
 * checkbox state with isChecked.
 */
package vchat.common.widget.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.kevin.core.app.KlCore;

import vchat.common.R;

public class EditDialog extends BaseDialog {

    private TextView titleView;
    private EditText editText;
    private TextView ok;
    /**
     * Each listener returns true to keep the dialog open after handling the click, or false to let
     * it close.
     */
    private DialogBtnListener<EditDialog> okListener, cancelListener;
    private TextView countView, cancelButton;
    private View checkBox;
    private TextView checkBoxText;
    private ViewGroup paddingView;
    private View closeView;

    public EditDialog(Context context) {
        super(context);
        // Views must be bound here because build writes to them right after construction.
        initViews();
    }

    public static class EditDialogBuilder {
        /**
         * Zero or a negative value means no limit: the counter is hidden and input is not
         * filtered.
         */
        private int limit = -1;
        private CharSequence hint;
        /**
         * These defaults are read through the global KlCore context when the builder is created.
         */
        private CharSequence title = KlCore.getContext().getString(R.string.tips);
        private CharSequence content;
        private CharSequence okText = KlCore.getContext().getString(R.string.dialog_ok);
        private CharSequence cancelText = KlCore.getContext().getString(R.string.dialog_cancel);
        private DialogBtnListener okListener, cancelListener;
        private CharSequence checkText = null;
        private boolean showCancel = true;

        EditDialogBuilder() {

        }

        public EditDialogBuilder setHint(CharSequence hint) {
            this.hint = hint;
            return this;
        }

        public EditDialogBuilder setContent(CharSequence content) {
            this.content = content;
            return this;
        }

        public EditDialogBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public EditDialogBuilder setCheckTextRes(@StringRes int res) {
            this.checkText = KlCore.getContext().getString(res);
            return this;
        }

        public EditDialogBuilder setLimit(int limit) {
            this.limit = limit;
            return this;
        }

        public EditDialogBuilder setOkTextRes(@StringRes int okText) {
            this.okText = KlCore.getContext().getString(okText);
            return this;
        }

        public EditDialogBuilder setCancelText(CharSequence cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public EditDialogBuilder setOkListener(DialogBtnListener<EditDialog> okListener) {
            this.okListener = okListener;
            return this;
        }


        public EditDialog build(Context context) {
            final EditDialog dialog = new EditDialog(context);
            // A null title hides the title view, while an empty one still shows it blank.
            dialog.titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
            if (title != null) {
                dialog.titleView.setText(title);
            }
            if (hint != null) {
                dialog.editText.setHint(hint);
            }

            if (limit > 0) {
                dialog.countView.setVisibility(View.VISIBLE);
                dialog.editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(limit)});
                // The counter shows the typed length against the limit, for example 7 of 20,
                // formatted by edit_dialog_limit_count. The watcher is attached before the initial
                // content is set below, so setting that content already fires it and fills in the
                // counter.
                dialog.editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        dialog.countView.setText(KlCore.getContext().getString(R.string.edit_dialog_limit_count, s.length(), limit));
                    }
                });

            } else {
                dialog.countView.setVisibility(View.GONE);
            }
            if (content != null) {
                dialog.editText.setText(content);
                // Puts the cursor after the last character of the initial text.
                dialog.editText.setSelection(dialog.editText.getText().toString().length());
            }
            // An empty OK text keeps the layout's own label.
            if (!TextUtils.isEmpty(okText)) {
                dialog.ok.setText(okText);
            }
            if (showCancel) {
                // With no cancel label the close icon stands in for the cancel button; both route
                // to handleCancel.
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

            if (TextUtils.isEmpty(checkText)) {
                dialog.checkBox.setVisibility(View.GONE);
            } else {
                dialog.checkBox.setVisibility(View.VISIBLE);
                dialog.checkBoxText.setText(checkText);
                // The checkbox starts selected, and the padding view keeps its top, left and right
                // padding while its bottom padding is set to zero.
                dialog.checkBox.setSelected(true);
                int paddingTop = dialog.paddingView.getPaddingTop();
                int paddingLeft = dialog.paddingView.getPaddingLeft();
                int paddingRight = dialog.paddingView.getPaddingRight();
                dialog.paddingView.setPadding(paddingLeft, paddingTop, paddingRight, 0);
            }


            dialog.okListener = okListener;
            dialog.cancelListener = cancelListener;
            // Back-key presses and outside taps do nothing, so only the buttons or the close icon
            // end the dialog.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            return dialog;
        }
    }

    private void initViews() {
        setContentView(R.layout.edit_dialog);
        titleView = findViewById(R.id.dialog_title);
        editText = findViewById(R.id.content);
        ok = findViewById(R.id.btn_ok);
        countView = findViewById(R.id.count);
        checkBox = findViewById(R.id.checkbox);
        paddingView = findViewById(R.id.padding_view);
        checkBoxText = findViewById(R.id.checkbox_text);
        closeView = findViewById(R.id.iv_close);

        Window win = getWindow();
        if (win != null) {
            // Asks for the soft keyboard to be shown for this window so typing can start at once.
            win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        if (ok != null) {
            ok.setOnClickListener(v -> {
                boolean handle = false;
                if (okListener != null) {
                    handle = okListener.onClick(this, v);
                }

                if (!handle) {
                    dismiss();
                }
            });
        }

        checkBox.setOnClickListener(v -> {
            // Toggles the selected state that serves as the check mark; isChecked reads this same
            // flag.
            checkBox.setSelected(!checkBox.isSelected());
        });

        cancelButton = findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(v -> {
            handleCancel(v);
        });

        closeView.setOnClickListener(v -> {
            handleCancel(v);
        });
    }

    /**
     * When the listener does not consume the click, this calls cancel() rather than dismiss(), so
     * a platform cancel listener on the dialog also runs.
     */
    private void handleCancel(View v) {
        boolean handle = false;
        if (cancelListener != null) {
            handle = cancelListener.onClick(this, v);
        }

        if (!handle) {
            cancel();
        }
    }

    public static EditDialogBuilder newBuilder() {
        return new EditDialogBuilder();
    }

    public CharSequence getContent() {
        // Returns the EditText's live Editable rather than a snapshot, so later typing changes
        // what the caller holds.
        return editText != null ? editText.getText() : null;
    }

    public boolean isChecked() {
        // Returns false when there is no checkbox view.
        return checkBox != null ? checkBox.isSelected() : false;
    }
}
