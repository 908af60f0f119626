/*
 * Shows a bottom sheet that asks the user to rate a call as good, normal or bad with radio
 * buttons. Checking a button reports a per-choice event and enables submit. Submit maps the
 * checked button id to a quality string, reports it with its own event and closes the dialog. The
 * close icon reports a separate event and closes without submitting.
 */
package vchat.common.widget.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatDialog;

import vchat.common.R;

/**
 * 通话质量对话框
 */
public class CallQualityDialog extends AppCompatDialog implements CompoundButton.OnCheckedChangeListener {
    private RadioGroup radioGroup;
    /**
     * Stays null until a submit happens while a button is checked; a submit with nothing checked
     * keeps the earlier value.
     */
    private String selectedQuality; // good, normal, bad


    private void initViews() {
        radioGroup = findViewById(R.id.group);
        findViewById(R.id.iv_close).setOnClickListener(v -> {
            logEvent("feedback_click_close", null);
            dismiss();
        });
        ((RadioButton) findViewById(R.id.good)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.normal)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.bad)).setOnCheckedChangeListener(this);
        findViewById(R.id.submit).setOnClickListener(v -> {
            int id = radioGroup.getCheckedRadioButtonId();
            if (id == R.id.good) {
                selectedQuality = "good";
            } else if (id == R.id.normal) {
                selectedQuality = "normal";
            } else if (id == R.id.bad) {
                selectedQuality = "bad";
            }
            logEvent("feedback_click_submit", selectedQuality);
            dismiss();
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A switch between radio buttons fires this callback twice, once for the button losing its
        // check and once for the one gaining it, so only the gaining call is handled.
        if (!isChecked) {
            return;
        }
        int id = buttonView.getId();
        if (id == R.id.good) {
            logEvent("feedback_click_good", null);
        } else if (id == R.id.normal) {
            logEvent("feedback_click_normal", null);
        } else if (id == R.id.bad) {
            logEvent("feedback_click_bad", null);
        }
        // Submit is enabled on every check, and nothing in this class disables it again.
        findViewById(R.id.submit).setEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_dialog_call_quality);
        Window window = getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.gravity = Gravity.BOTTOM;
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(windowParams);
        // Runs after setContentView so every findViewById call inside initViews finds its view.
        initViews();
    }

    private void logEvent(String eventName, String quality) {

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    protected CallQualityDialog() {
        super(null);
    }
}
