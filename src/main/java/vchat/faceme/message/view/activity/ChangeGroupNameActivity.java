/*
 * Lets the user edit a group name passed in under the "key" extra and hands the trimmed result
 * back to the caller under the same key with RESULT_OK. onCreate fills the edit box and the
 * counter from the incoming name. A text watcher then keeps the counter and the clear button in
 * step with the field. The toolbar's right-hand text triggers saveGroupName, which refuses empty
 * or whitespace-only input with a toast.
 */
package vchat.faceme.message.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinotia.deercommon.ui.FaceToolbar;

import vchat.common.mvp.ForegroundActivity;
import vchat.common.widget.CommonToast;
import vchat.common.widget.ContactTitleBar;
import vchat.faceme.message.R;

public class ChangeGroupNameActivity extends ForegroundActivity {
    private FaceToolbar toolbar;
    /**
     * Name received from the caller; if the extra is absent the screen closes before any view is
     * wired.
     */
    private String groupName;
    private ImageView clearView;
    public EditText nameEdit;
    public TextView numberText;

    /**
     * Trims before testing, so "   " counts as empty and only shows the toast, while " Team " is
     * returned as "Team".
     */
    private void saveGroupName() {
        if (!TextUtils.isEmpty(this.nameEdit.getText().toString().trim())) {
            Intent intent = new Intent();
            intent.putExtra("key", this.nameEdit.getText().toString().trim());
            setResult(RESULT_OK, intent);
            finish();
            return;
        }
        CommonToast.show(getString(R.string.text_group_must_fill));
    }

    /**
     * Counts UTF-16 chars of the given text, so "Team" shows "4/20"; the save text colour is set
     * again on every call.
     */
    private void updateNameCount(String name) {
        this.toolbar.getRightText().setTextColor(-53933);
        this.numberText.setText(name.length() + "/20");
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_change_group_name);
        this.groupName = getIntent().getStringExtra("key");
        // The return matters: without it the rest of onCreate would run and updateNameCount would
        // call length() on a null name.
        if (this.groupName == null) {
            finish();
            return;
        }
        ContactTitleBar contactTitleBar = (ContactTitleBar) findViewById(R.id.title_bar);
        this.clearView = (ImageView) findViewById(R.id.clear);
        this.toolbar = contactTitleBar.getToolbar();
        this.toolbar.setLeftText(getString(R.string.edit_group_name));
        this.toolbar.getRightText().setText(getString(R.string.common_save));
        this.toolbar.getRightText().setVisibility(View.VISIBLE);
        this.toolbar.getRightText().setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                saveGroupName();
            }
        });
        this.nameEdit = (EditText) findViewById(R.id.edit);
        this.numberText = (TextView) findViewById(R.id.number);
        this.nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // swallow the enter key; IME actions arrive without a key event
                return keyEvent != null && keyEvent.getKeyCode() == 66;
            }
        });
        // Counter and text are set before the watcher is attached, so this initial setText does
        // not pass through the watcher.
        updateNameCount(this.groupName);
        this.nameEdit.setText(this.groupName);
        this.nameEdit.addTextChangedListener(new TextWatcher() {
            // Written in onTextChanged and read in afterTextChanged, which runs after it for the
            // same edit, so the counter always shows the current text.
            String lastText = "";

            public void afterTextChanged(Editable editable) {
                updateNameCount(this.lastText);
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                this.lastText = nameEdit.getText().toString();
                if (TextUtils.isEmpty(this.lastText)) {
                    clearView.setVisibility(View.INVISIBLE);
                } else {
                    clearView.setVisibility(View.VISIBLE);
                }
            }
        });
        this.nameEdit.requestFocus();
        this.clearView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Clearing fires the watcher, which hides the clear button and shows "0/20".
                nameEdit.setText("");
            }
        });
    }
}
