package vchat.video.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.SizeUtils;

import vchat.common.agora.VideoChatManager;
import vchat.common.manager.UserManager;

/**
 * View and timing work of the legacy call screen: showing and hiding groups of views, the small
 * and the full-screen video window, the auto-hide timer of the buttons, the call's duration and
 * joining the call's channel.
 */
public class FaceVideoHelper {

    /** The auto-hide timer went off. */
    public interface TimerListener {
        void run();
    }

    private static final long HIDE_DELAY_MS = 5000;

    private final Activity activity;
    private Handler handler;
    private TimerListener timerListener;
    private final Runnable hideTask = () -> {
        if (timerListener != null) {
            timerListener.run();
        }
    };

    public FaceVideoHelper(Activity activity) {
        this.activity = activity;
    }

    public void init() {
        handler = new Handler(Looper.getMainLooper());
    }

    public void setTimerListener(TimerListener timerListener) {
        this.timerListener = timerListener;
    }

    /** Restarts the countdown after which the buttons hide. */
    public void startHideTimer() {
        cancelHideTimer();
        handler.postDelayed(hideTask, HIDE_DELAY_MS);
    }

    public void cancelHideTimer() {
        if (handler != null) {
            handler.removeCallbacks(hideTask);
        }
    }

    /** Whole seconds since the chronometer's base. */
    public int getCallDuration(Chronometer chronometer) {
        return (int) ((SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000);
    }

    public void showViews(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    public void hideViews(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    /** In the given order, so the last one ends on top. */
    public void bringToFront(View... views) {
        for (View view : views) {
            if (view != null) {
                view.bringToFront();
            }
        }
    }

    /** The own user joins the call's channel; voice calls join with "voice" as the channel info. */
    public void joinChannel(VideoChatManager chatManager, String channelId, boolean voice) {
        chatManager.joinChannel(null, channelId, voice ? "voice" : "",
                (int) UserManager.getInstance().getUserInfo().userId);
    }

    public void setFullScreen(View view) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        view.setX(0);
        view.setY(0);
        view.setAlpha(1f);
        view.setLayoutParams(params);
    }

    /** The small window at the top right. */
    public void setSmallWindow(View view, int width, int height) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, Gravity.TOP | Gravity.END);
        params.topMargin = SizeUtils.dp2px(80);
        params.rightMargin = SizeUtils.dp2px(16);
        view.setAlpha(1f);
        view.setLayoutParams(params);
    }

    /** Faded views stay in place, half see-through. */
    public void fade(View view, boolean isFade) {
        view.setAlpha(isFade ? 0.5f : 1f);
    }

    /** The picture to share: the remote frame with the own one in its top right quarter. */
    public void composeShareImage(Bitmap local, Bitmap remote, FrameLayout layoutShare) {
        if (remote == null) {
            return;
        }
        Bitmap image = remote.copy(Bitmap.Config.ARGB_8888, true);
        if (local != null) {
            Bitmap small = Bitmap.createScaledBitmap(local, image.getWidth() / 4, image.getHeight() / 4, true);
            new Canvas(image).drawBitmap(small, image.getWidth() - small.getWidth(), 0, null);
        }
        layoutShare.setBackground(new BitmapDrawable(activity.getResources(), image));
    }

    public void release() {
        cancelHideTimer();
        timerListener = null;
    }
}
