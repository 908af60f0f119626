/*
 * Lets the user edit a remark passed in under the "key" extra and returns the trimmed text under
 * the same extra as an OK result. onCreate finishes at once when no remark was supplied. Otherwise
 * it turns the toolbar's right text into a save button, fills the edit box and keeps an "n/20"
 * counter in step through a text watcher. saveRemark sets the result before calling finish, so the
 * caller receives it.
 */
package vchat.contacts.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.brinotia.deercommon.ui.FaceToolbar;

import vchat.common.mvp.ForegroundActivity;
import vchat.common.widget.ContactTitleBar;
import vchat.contacts.R;

@Route(path = "/contacts/remark")
public class ChangeRemarkNameActivity extends ForegroundActivity {

    public EditText remarkEdit;
    public TextView remarkCountText;
    private FaceToolbar titleToolbar;

    private String originalRemark;

    /**
     * When the edit box reports null text the activity finishes without setting a result, so the
     * caller gets the default canceled result.
     */
    private void saveRemark() {
        if (remarkEdit.getText() != null) {
            Intent intent = new Intent();
            // Trimming means "  Ann " comes back as "Ann".
            intent.putExtra("key", remarkEdit.getText().toString().trim());
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            finish();
        }
    }

    /**
     * The counter shows the raw character count, e.g. "Ann" gives "3/20". The save text is
     * recolored on every call, including the first call from onCreate.
     */
    private void updateRemarkCount(String text) {
        titleToolbar.getRightText().setTextColor(0xFFFF2D53);
        remarkCountText.setText(text.length() + "/20");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_activity_change_remark_name);
        originalRemark = getIntent().getStringExtra("key");

        // Returning here skips all view lookups, so the view fields stay null for this instance.
        if (originalRemark == null) {
            finish();
            return;
        }

        ContactTitleBar contactTitleBar = findViewById(R.id.title_bar);
        titleToolbar = contactTitleBar.getToolbar();
        titleToolbar.getRightText().setText(getString(R.string.common_save));
        titleToolbar.getRightText().setVisibility(View.VISIBLE);
        titleToolbar.getRightText().setOnClickListener(v -> saveRemark());

        remarkEdit = findViewById(R.id.contacts_remark_edit);
        remarkCountText = findViewById(R.id.contacts_remark_txt_num);

        // Swallow the enter key so the remark stays on one line
        remarkEdit.setOnEditorActionListener((v, actionId, event) -> {
            // Only a real enter KeyEvent is consumed; editor actions that arrive with a null event
            // return false and keep default handling.
            if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                return true;
            }
            return false;
        });

        // The watcher is attached only after setText, so setting the initial text does not go
        // through it; the counter for the original remark is set here instead.
        updateRemarkCount(originalRemark);
        remarkEdit.setText(originalRemark);
        remarkEdit.addTextChangedListener(new TextWatcher() {
            String lastInput = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the full text after the change so afterTextChanged can recount it.
                lastInput = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateRemarkCount(lastInput);
            }
        });
        remarkEdit.clearFocus();
    }
}
