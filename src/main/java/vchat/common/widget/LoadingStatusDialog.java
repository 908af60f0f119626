/*
 * A small centered dialog that plays a looping loading animation, then swaps to a success or
 * failure icon with text and closes itself one second later. Every public show method only posts a
 * Message to MHandler, so view changes happen on the handler's thread. The loading message shows
 * the dialog. A result message schedules a DISMISS message that cancels the animation and closes
 * the dialog.
 */
package vchat.common.widget;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.blankj.utilcode.util.SizeUtils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

import vchat.common.R;

/**
 * @className: LoadingStatusDialog
 * @classDescription: 加载中状态的对话框
 */

public class LoadingStatusDialog extends Dialog {
    private LottieAnimationView loadingView;
    private AppCompatImageView statusView;
    private TextView textView;
    /**
     * Kept for strings and drawables and for the destroyed check in show, which casts it to
     * Activity, so callers must pass an Activity.
     */
    private Context context = null;
    /**
     * Created with Handler's no-argument constructor, so it is bound to the Looper of the thread
     * that constructs the dialog.
     */
    private MHandler mHandler;

    public LoadingStatusDialog(@NonNull Context context, boolean cancelAble) {
        this(context, R.style.core_CustomProgressDialog, cancelAble);
    }

    @Override
    public void dismiss() {
        try {
            // The infinitely repeating animation is stopped before the window closes; exceptions
            // from either step are caught and printed.
            loadingView.cancelAnimation();
            super.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Deprecated
    @Override
    public void show() {
        // Shows only once, and not for a destroyed Activity; the 120 dp size is applied after
        // super.show, once the window is on screen.
        if (!this.isShowing()) {
            if (!((Activity) context).isDestroyed()) {
                super.show();
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.width = SizeUtils.dp2px(120);
                params.height = SizeUtils.dp2px(120);
                getWindow().setAttributes(params);
            }
        }
    }

    public LoadingStatusDialog(@NonNull Context context, int themeResId, boolean cancelAble) {
        super(context, themeResId);
        this.context = context;
        mHandler = new MHandler();
        View view = View.inflate(context, R.layout.common_dialog_loading_status, null);
        loadingView = (LottieAnimationView)view.findViewById(R.id.lottie_loading);
        statusView = (AppCompatImageView)view.findViewById(R.id.iv_loading);
        textView = (TextView) view.findViewById(R.id.tv_status);
        setContentView(view);

        getWindow().getAttributes().gravity = Gravity.CENTER;

        setCanceledOnTouchOutside(cancelAble);
        setCancelable(cancelAble);
    }

    public void showLoading() {
        // No obj on the Message, so the handler shows the default loading string.
        Message message = new Message();
        message.what = LoadingStatus.STATUS_LOADING;
        mHandler.sendMessage(message);
    }

    public void showLoading(String msg) {
        Message message = new Message();
        message.what = LoadingStatus.STATUS_LOADING;
        message.obj = msg;
        mHandler.sendMessage(message);
    }

    public void showStatus(boolean isSuccess) {
        Message message = new Message();
        message.what = isSuccess ? LoadingStatus.STATUS_SUCCESS : LoadingStatus.STATUS_FAILED;
        mHandler.sendMessage(message);
    }

    public void showStatus(boolean isSuccess, String msg) {
        Message message = new Message();
        message.what = isSuccess ? LoadingStatus.STATUS_SUCCESS : LoadingStatus.STATUS_FAILED;
        message.obj = msg;
        mHandler.sendMessage(message);
    }

    public class MHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LoadingStatus.STATUS_LOADING:
                    loadingView.setVisibility(View.VISIBLE);
                    statusView.setVisibility(View.INVISIBLE);
                    // Reloads the asset on each loading message; the infinite repeat runs until
                    // dismiss cancels it.
                    loadingView.setAnimation("loading_status_progress.json");
                    loadingView.setRepeatCount(ValueAnimator.INFINITE);
                    loadingView.playAnimation();
                    textView.setText(msg.obj == null ? context.getText(R.string.common_loading) : (String) msg.obj);
                    show();
                    break;
                case LoadingStatus.STATUS_SUCCESS:
                case LoadingStatus.STATUS_FAILED:
                    loadingView.setVisibility(View.INVISIBLE);
                    statusView.setVisibility(View.VISIBLE);
                    if (msg.what == LoadingStatus.STATUS_SUCCESS) {
                        statusView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.common_icon_load_status_progress_success));
                    } else {
                        statusView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.common_icon_load_status_progress_failed));
                    }
                    // Without a message, the result screen also shows the loading string.
                    textView.setText(msg.obj == null ? context.getText(R.string.common_loading) : (String) msg.obj);

                    // Later messages don't remove this pending DISMISS, so it fires 1000 ms after
                    // the result either way.
                    sendEmptyMessageDelayed(LoadingStatus.DISMISS, 1000);
                    break;
                case LoadingStatus.DISMISS:
                    dismiss();
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Groups the message codes; all four values are distinct, with 0 for loading, 1 for success,
     * -1 for failure and -2 for dismiss.
     */
    @Target(value = {ElementType.PARAMETER})
    public @interface LoadingStatus {
        int STATUS_LOADING = 0;
        int STATUS_SUCCESS = 1;
        int STATUS_FAILED = -1;
        int DISMISS = -2;
    }
}
