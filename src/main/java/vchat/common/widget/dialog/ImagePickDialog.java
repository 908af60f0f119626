/*
 * Bottom dialog offering camera, album and cancel choices. The caller shows it, optionally with
 * its own cancel options, and then registers a ClickListener. Each choice reports to the listener
 * and closes the dialog, and the listener is dropped when the window detaches.
 */
package vchat.common.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDialog;

import vchat.common.R;

public class ImagePickDialog extends AppCompatDialog {

    private ClickListener listener;

    public ImagePickDialog(Context context) {
        // Always uses the common bottom-dialog theme, because the themed constructor is private.
        this(context, R.style.CommonBottomDialogTheme);
    }

    private ImagePickDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public ImagePickDialog showWithCancelOptions(boolean canceledOnTouchOutside, boolean cancelable) {
        // show() runs onCreate first, so the cancel flags below are applied to a dialog that
        // already has its content.
        super.show();

        setCanceledOnTouchOutside(canceledOnTouchOutside);
        setCancelable(cancelable);

        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_dialog_image_pick);
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        // Pinned to the bottom edge, full width, and as tall as its content.
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);

        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the caller's listener once the dialog leaves the window.
        listener = null;
    }

    public interface ClickListener {

        void onCameraClick();

        void onAlbumClick();

    }

    /**
     * Call this after show. The rows are looked up here, and they exist only once onCreate has set
     * the content view. Calling it again replaces the listener and rebinds both rows.
     */
    public void setClickListener(ClickListener listener) {
        this.listener = listener;
        findViewById(R.id.tv_camera).setOnClickListener(v -> {
            // With no listener set, a tap just dismisses the dialog.
            if (this.listener != null) {
                this.listener.onCameraClick();
            }

            dismiss();
        });

        findViewById(R.id.tv_album).setOnClickListener(v -> {
            if (this.listener != null) {
                this.listener.onAlbumClick();
            }

            dismiss();
        });
    }
}
