/*
 * Shows an incoming video call popup near the top of the screen with the caller's blurred
 * background, avatar and nickname, plus reject and answer buttons that report to a Listener.
 * show() starts a vibration and initView() schedules a 30-second timeout through MyHandler; if it
 * fires, a toast is shown and the dialog is dismissed. dismiss() removes the pending timeout and
 * stops the vibration, so answering, rejecting or timing out all end in the same cleanup once the
 * caller or the timeout calls dismiss().
 */
package vchat.common.widget.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.AppCompatTextView;

import com.kevin.core.app.KlCore;
import com.kevin.core.http.utils.ToastUtil;
import com.kevin.core.imageloader.FaceImageView;
import com.kevin.core.utils.DensityUtil;
import com.kevin.core.utils.StatusBarUtil;

import java.lang.ref.WeakReference;

import vchat.common.R;
import vchat.common.greendao.user.UserBase;

public class VideoCallingDialog extends BaseDialog {
    /**
     * Field initializers run before the constructor body, so the handler exists when initView()
     * posts the timeout; the no-argument Handler constructor binds to the constructing thread's
     * Looper, so the dialog must be built on a thread that has one.
     */
    private Handler handler = new MyHandler(this);
    private Vibrator vibrator;
    private Listener listener;
    private UserBase user;
    private AppCompatTextView userInfoView;

    public VideoCallingDialog(Context context, UserBase user, Listener listener) {
        super(context);
        this.user = user;
        this.listener = listener;
        // Read from KlCore's application context rather than the dialog context; it stays non-null
        // in show(), which uses it without a check.
        vibrator = (Vibrator) KlCore.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        initView();
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Zero dim leaves the screen behind the popup unshaded, and the transparent background
        // lets the layout's own rounded shapes show.
        layoutParams.dimAmount = 0.0f;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        // Because gravity is TOP, y is an offset from the top. For example, with a 2000 px screen,
        // 477 dp at 3x density as 1431 px and a 75 px status bar, y = (2000 - 1431 - 75) / 2 = 247
        // px.
        layoutParams.y = (DensityUtil.getScreenHeight() - DensityUtil.dpToPx(KlCore.getContext(), 477) - StatusBarUtil.getStatusBarHeight(KlCore.getContext())) / 2;
        getWindow().setAttributes(layoutParams);
        setCanceledOnTouchOutside(false);
    }

    private void initView() {
        setContentView(R.layout.dialog_video_calling);
        FaceImageView bgImage = findViewById(R.id.bg_image);
        FaceImageView userImage = findViewById(R.id.user_image);
        userInfoView = findViewById(R.id.user_info);

        // The blurred copy of the avatar fills the background with 10 dp rounded corners; the
        // sharp avatar is drawn in a circle on top.
        bgImage.scaleType(ImageView.ScaleType.CENTER_CROP).radius(DensityUtil.dpToPx(getContext(), 10)).loadBlurred(user.getAvatar(), 3, 20);
        userInfoView.setText(user.getNickname());
        userImage.circle().load(user.getAvatar());

        // The buttons only notify the listener; the dialog stays open until someone calls
        // dismiss().
        findViewById(R.id.reject).setOnClickListener(view -> {
            if (null != listener) {
                listener.onRejectClick();
            }
        });
        findViewById(R.id.to_video).setOnClickListener(view -> {
            if (null != listener) {
                listener.onVideoClick();
            }
        });
        // hang up automatically if the call is not answered in time
        handler.sendEmptyMessageDelayed(0, 30 * 1000);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        releaseHandler();
        if (null != vibrator) {
            vibrator.cancel();
        }
    }

    @Override
    public void show() {
        // Vibrates once for 3000 ms after the window is shown; dismiss() cancels it early.
        super.show();
        vibrator.vibrate(3000L);
    }

    /**
     * After this call handler is null, so the timeout can no longer fire or be scheduled again on
     * this dialog.
     */
    public void releaseHandler() {
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * An inner class, so getContext() and dismiss() in handleMessage act on the enclosing dialog.
     */
    private class MyHandler extends Handler {

        public MyHandler(AppCompatDialog friendsDialog) {
            new WeakReference<AppCompatDialog>(friendsDialog);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ToastUtil.showToastMessage(getContext().getString(R.string.the_call_hung_up));
            dismiss();
        }
    }

    public interface Listener {
        void onVideoClick();

        void onRejectClick();
    }
}
