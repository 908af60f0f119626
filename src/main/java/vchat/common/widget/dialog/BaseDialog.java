package vchat.common.widget.dialog;

import android.content.Context;

import androidx.appcompat.app.AppCompatDialog;

import vchat.common.R;

/**
 * Base of the app's own dialogs: a floating window without title or frame, its background left to
 * the layout.
 */
public class BaseDialog extends AppCompatDialog {

    public BaseDialog(Context context) {
        super(context, R.style.common_dialog);
    }
}
