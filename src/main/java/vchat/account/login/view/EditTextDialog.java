/*
 * A bottom-anchored, full-width dialog with one text field, an n/20 length counter and a done
 * button that is enabled only for non-empty input. Views are found in initViews, called from
 * onCreate, which runs on the first show. So showWithOptions must come before setInputText and
 * setDoneClickListener, and getInputText reads the field's current text.
 */
package vchat.account.login.view;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import vchat.account.R;

public class EditTextDialog extends AppCompatDialog {


    public EditTextDialog(Context context) {
        this(context, R.style.CommonBottomDialogTheme);
    }

    private TextView doneButton;
    private TextView numberText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_edit_text);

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

    private EditTextDialog(Context context, int theme) {
        super(context, theme);
    }


    private void initViews() {
        numberText = findViewById(R.id.number);
        doneButton = findViewById(R.id.done);
        findViewById(R.id.close_dialog).setOnClickListener(view -> dismiss());

        EditText editText = findViewById(R.id.edit);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // While typing, done is enabled for any non-empty text, even text made only of
                // spaces.
                numberText.setText(editText.getText().toString().length() + "/20");

                if (editText.getText().toString().length() > 0) {
                    doneButton.setEnabled(true);
                } else {
                    doneButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    public void setInputText(String inputText) {
        ((EditText) findViewById(R.id.edit)).setText(inputText);
        // setText above has already fired the watcher, which enables done for any non-empty text;
        // this check then overrides it for blank input, so "  " ends with done disabled. Non-blank
        // text also moves the cursor to its end.
        if (TextUtils.isEmpty(inputText) || TextUtils.isEmpty(inputText.trim())) {
            doneButton.setEnabled(false);
        } else {
            doneButton.setEnabled(true);
            ((EditText) findViewById(R.id.edit)).setSelection(inputText.length());
        }
    }

    public String getInputText() {
        return ((EditText) findViewById(R.id.edit)).getText().toString();
    }


    public EditTextDialog setDoneClickListener(View.OnClickListener doneClickListener){
        doneButton.setOnClickListener(doneClickListener);
        return this;
    }


    public EditTextDialog showWithOptions(boolean canceledOnTouchOutside, boolean cancelable) {
        // show comes first because on first use it triggers onCreate, which creates the views that
        // setInputText and setDoneClickListener use.
        super.show();
        this.setCanceledOnTouchOutside(canceledOnTouchOutside);
        this.setCancelable(cancelable);
        return this;
    }
}
