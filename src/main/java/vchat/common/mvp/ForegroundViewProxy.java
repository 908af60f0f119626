/*
 * Shows a non-cancellable loading dialog while a view has pending execs of progress type 1, and
 * hides it when that count reaches zero. The dialog is built from the listener's context on first
 * show and reused afterwards. clear dismisses it and marks the proxy so that later count changes
 * are ignored for good.
 */
package vchat.common.mvp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.kevin.core.R;
import com.kevin.core.http.ui.LoadingWidget;
import com.kevin.core.utils.LogUtil;

class ForegroundViewProxy {

    /**
     * Supplies the context each time a dialog is needed, instead of this class storing one.
     */
    interface ForegroundViewProxyActionListener  {
        /**
         * 调用方实现
         *
         * @return 当前上下文
         */
        Context getContext();
    }

    private ForegroundViewProxyActionListener listener;
    private Dialog loadingDialog;
    /**
     * A one-way flag: after clear runs, this proxy never shows or dismisses the dialog again.
     */
    private boolean cleared = false;

    ForegroundViewProxy(ForegroundViewProxyActionListener listener) {
        this.listener = listener;
    }

    private void showLoadingDialog(String message) {
        Context context = listener.getContext();
        if (context == null) {
            return;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // Showing a dialog on a finishing or destroyed activity would fail, so the method
            // returns early.
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
        }
        if (loadingDialog == null) {
            Dialog dialog = new Dialog(context, R.style.dialog);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            FrameLayout layout = new LoadingWidget(context);
            // The text view is hidden and the message argument is never used, so only the loading
            // animation is shown.
            layout.findViewById(R.id.loading_anim_txt).setVisibility(View.GONE);
            dialog.setContentView(layout);

            Window window = dialog.getWindow();
            if (null != window) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                // WRAP_CONTENT with center gravity keeps the dialog sized to the loading widget
                // and centered on screen.
                params.gravity = Gravity.CENTER;
            }
            loadingDialog = dialog;
        }
        try {

            // A BadTokenException raised here is caught and ignored, so the dialog simply does not
            // appear.
            loadingDialog.show();
        } catch (WindowManager.BadTokenException e) {
            //尝试捕获毫无根据的badToken异常
        }
    }

    private Dialog dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
            } catch (Throwable e) {
                LogUtil.e("zhangsan", "", e);
            }
        }
        return loadingDialog;
    }

    void onExecCountChanged(int progressType, int count) {
        // type 1 uses the loading dialog
        if (progressType == 1) {
            updateLoading(count);
        }
    }

    void clear() {
        if (!cleared) {
            cleared = true;
            dismissLoadingDialog();
        }
    }

    private void updateLoading(int count) {
        if (cleared) {
            LogUtil.d("zhangsan", "is cleared!!!");
            return;
        }
        // For example, counts 1 and 2 both call show (the second time on a dialog that is already
        // visible), 1 keeps it shown, and 0 dismisses it.
        if (count > 0) {
            showLoadingDialog("");
        } else {
            dismissLoadingDialog();
        }
    }
}
