/*
 * Shows a titled, full-width text input dialog with optional length and line limits. A TextWatcher
 * keeps user edits within maxLength and puts the cursor back after any programmatic rewrite. Its
 * callbacks share cursorPosition and updatingText to do this. Confirm closes the dialog only when
 * the input holds non-whitespace text.
 */
package vchat.common.widget.dialog;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import vchat.common.R;
import vchat.common.util.CommonStringUtils;

public class CommonEditDialog extends AppCompatDialog {
    private String title;
    private String text;
    private EditText editText;
    /**
     * Where the cursor is put back after each edit; it starts at the end of the initial text.
     */
    private int cursorPosition;
    private int maxLength;
    private int maxLines;
    /**
     * True while afterTextChanged rewrites the text, so onTextChanged ignores the change caused by
     * that rewrite.
     */
    private boolean updatingText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_edit_dialog);
        Window window = getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(windowParams);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        editText = findViewById(R.id.et);
        // Set before the watcher is attached, so the initial text is not truncated or treated as a
        // user edit. text must be non-null because its length is read next.
        editText.setText(text);
        cursorPosition = text.length();
        findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());

        if (maxLength > 0) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        // A maxLines value of 0 or 1 both give a single-line field.
        if (maxLines > 1) {
            editText.setMaxLines(maxLines);
        } else {
            editText.setSingleLine();
        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!updatingText) {
                    // Moves the saved cursor to the end of the inserted span: typing two
                    // characters at index 3 gives 3 + 2 = 5.
                    cursorPosition = start + count;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                updatingText = true;
                String newString = CommonStringUtils.truncate(s.toString(), maxLength);
                if (!TextUtils.equals(s.toString(), newString)) {
                    editText.setText(newString);
                }
                // Clamps the cursor when truncation shortened the text, so setSelection stays in
                // range: a saved position of 12 on a 10-character result becomes 10.
                if (cursorPosition > newString.length()) {
                    cursorPosition = newString.length();
                }
                editText.setSelection(cursorPosition);
                updatingText = false;
            }
        });

        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            // Blank or whitespace-only input leaves the dialog open.
            if (editText.getText().toString().trim().length() > 0) {
                dismiss();
            }
        });
    }

    protected CommonEditDialog() {
        super(null);
    }
}
