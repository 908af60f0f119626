/*
 * Shows a bottom-anchored, full-width wheel picker listing the strings in items. The centered
 * entry, the outer entries and the divider lines each get their own app color.
 */
package vchat.common.widget.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;

import java.util.List;

import vchat.common.R;
import vchat.common.widget.loopview.LoopView;

/**
 * 国家选择器dialog
 */
public class CountrySelectDialog extends AppCompatDialog {

    private List<String> items;
    private LoopView loopView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_dialog_country_select);
        Window window = getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.gravity = Gravity.BOTTOM;
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(windowParams);
        // The wheel is configured only here, when the dialog is first shown, so items must already
        // be assigned by then.
        loopView = findViewById(R.id.loopview);
        loopView.init();
        loopView.setItems(items);
        // Colors are resolved against the dialog's context with ContextCompat: the selected row
        // gets the importance color, the other rows the assist color, and the dividers white.
        loopView.setCenterTextColor(ContextCompat.getColor(getContext(), R.color.common_text_color_importance));
        loopView.setOuterTextColor(ContextCompat.getColor(getContext(), R.color.common_text_color_assist));
        loopView.setDividerColor(ContextCompat.getColor(getContext(), R.color.common_white));
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    protected CountrySelectDialog() {
        super(null);
    }
}
