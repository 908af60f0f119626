/*
 * A bottom-anchored, full-width dialog for editing one line of profile text. initViews, run from
 * onCreate, finds the views and watches the field so that it shows the length as n/50 and enables
 * the done button only for non-empty text. The views exist only after onCreate, which runs on the
 * first show, so showWithOptions must come before setInputText and setDoneClickListener.
 */
package vchat.account.login.view;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import vchat.account.R;

public class EditProfileDialog extends AppCompatDialog {

    public EditProfileDialog(Context context) {
        // Public callers always get CommonBottomDialogTheme, because the constructor that takes a
        // theme is private.
        this(context, R.style.CommonBottomDialogTheme);
    }

    private TextView doneButton;
    private TextView numberText;
    private EditText editText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit_profile);
        initViews();
        final Window window = getWindow();
        final WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.gravity = Gravity.BOTTOM;
        attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
        attrs.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attrs);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private EditProfileDialog(Context context, int theme) {
        super(context, theme);
    }

    private void initViews() {
        doneButton = findViewById(R.id.done);
        numberText = findViewById(R.id.number);
        editText = findViewById(R.id.edit);
        findViewById(R.id.close_dialog).setOnClickListener(view -> dismiss());

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter counts the whole text on every change, so typing a third character
                // shows 3/50 and enables done.
                numberText.setText(editText.getText().toString().length() + "/50");
                if (editText.getText().toString().length() > 0) {
                    doneButton.setEnabled(true);
                } else {
                    doneButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });

    }


    public void setInputText(String inputText) {
        // setText already fires the watcher above, which updates the counter and the done button;
        // the check below then applies the same non-empty rule again.
        editText.setText(inputText);

        // Swallow the Enter key so no line break is inserted
        editText.setOnEditorActionListener((v, actionId, event) -> event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
        if (inputText.length() > 0) {
            doneButton.setEnabled(true);
        } else {
            doneButton.setEnabled(false);
        }
    }

    public String getInputText() {
        return ((EditText) findViewById(R.id.edit)).getText().toString();
    }

    public EditProfileDialog setDoneClickListener(View.OnClickListener doneClickListener){
        doneButton.setOnClickListener(doneClickListener);
        return this;
    }


    public EditProfileDialog showWithOptions(boolean canceledOnTouchOutside, boolean cancelable) {
        // show comes first because on first use it triggers onCreate, which creates the views the
        // setters depend on.
        super.show();
        this.setCanceledOnTouchOutside(canceledOnTouchOutside);
        this.setCancelable(cancelable);
        return this;
    }
}
