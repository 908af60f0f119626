/*
 * Dialog that can't be cancelled, showing an optional title and a progress bar that UploadManager
 * can drive through the IProgress callback. The content view is inflated in the constructor so the
 * builder can set up the title before the dialog is shown.
 */
package vchat.common.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import vchat.common.R;
import vchat.common.manager.UploadManager;
import vchat.common.widget.ProgressView;

public class ProgressDialog extends AppCompatDialog implements UploadManager.IProgress {

    private TextView titleView;
    private ProgressView progressBar;

    public ProgressDialog(Context context) {
        super(context, R.style.common_dialog_with_mini);
        // Inflating here, not in onCreate, makes titleView and progressBar usable right after
        // construction.
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.progress_dialog);

        titleView = findViewById(R.id.dialog_title);
        progressBar = (ProgressView) findViewById(R.id.progress_bar);
    }

    @Override
    public void onProgress(float progress) {
        // Passes the value on unchanged, with true as the second argument; a missing bar is
        // skipped.
        if (progressBar != null) {
            progressBar.setProgress(progress, true);
        }
    }

    /**
     * Entry point: set a title if wanted, then build with a context.
     */
    public static ProgressDialogBuilder newBuilder() {
        return new ProgressDialogBuilder();
    }

    public static class ProgressDialogBuilder {

        private CharSequence title = null;

        public ProgressDialogBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public ProgressDialog build(Context activity) {
            ProgressDialog tipsDialog = new ProgressDialog(activity);
            // A null title hides the title view entirely, while an empty string keeps it visible
            // but blank.
            tipsDialog.titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
            if (title != null) {
                tipsDialog.titleView.setText(title);
            }
            // Neither outside touches nor the back key can close it, so the caller must dismiss
            // it.
            tipsDialog.setCanceledOnTouchOutside(false);
            tipsDialog.setCancelable(false);
            return tipsDialog;
        }

    }
}
