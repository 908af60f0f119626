/*
 * A FrameLayout that shows a counter which rises by 1 or 2 at random intervals of 1 to 3 seconds.
 * The starting value is read from default shared preferences when the view is constructed.
 * setActivity starts the ticking through a Handler that holds the activity only weakly. stop
 * writes the current count back to the same preference key and cancels pending ticks, so the next
 * view continues from where this one stopped.
 */
package vchat.account.login.view.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.blankj.utilcode.util.SPUtils;

import java.lang.ref.WeakReference;

import vchat.account.R;
import vchat.common.util.StringUtil;

public class LoginRecommendView extends FrameLayout {

    AppCompatTextView recommendText;
    private Handler handler;
    private int recommendCount;

    public LoginRecommendView(Context context) {
        this(context, null);
    }

    private void getNearByFriends() {
        // A stored 0 (never saved) or a value of 9999 or more is replaced by
        // StringUtil.randomInRange(1000, 1100).
        recommendCount = SPUtils.getInstance().getInt("KEY_RECOMMEND", 0);
        if (recommendCount == 0 || recommendCount >= 9999) {
            recommendCount = StringUtil.randomInRange(1000, 1100);
        }
    }

    public void setActivity(AppCompatActivity activity) {
        // The first message is sent immediately, so the count updates as soon as the activity is
        // attached.
        handler = new MyHandler(activity);
        handler.sendEmptyMessage(0);
    }

    public LoginRecommendView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoginRecommendView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attributeSet) {
        LayoutInflater.from(context).inflate(R.layout.layout_login_recomment, this);
        recommendText = (AppCompatTextView) findViewById(R.id.recomment_text);
        getNearByFriends();

    }

    public void stop() {
        // The count is saved even if setActivity was never called, so stop always persists the
        // current value.
        SPUtils.getInstance().put("KEY_RECOMMEND", recommendCount);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * The activity is held through a WeakReference. Once it has been collected, handleMessage
     * neither updates the text nor reschedules, and the loop ends.
     */
    private class MyHandler extends Handler {
        private WeakReference<AppCompatActivity> activityRef;

        public MyHandler(AppCompatActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AppCompatActivity activity = activityRef.get();
            if (activity != null) {
                // Raise the count by 1 (or sometimes 2) and tick again after 1-3 seconds
                int random = StringUtil.randomInRange(1, 10);
                int delaySeconds = StringUtil.randomInRange(1, 3);
                // For example 1050 becomes 1051 when random is 7 or less, 1052 otherwise; with
                // delaySeconds = 2 the next tick comes 2000 ms later.
                if (random <= 7) {
                    recommendCount = recommendCount + 1;
                } else {
                    recommendCount = recommendCount + 2;
                }
                recommendText.setText(String.valueOf(recommendCount));
                // Each tick schedules the next through the outer handler field. The delay is in
                // milliseconds, so 3 seconds becomes 3000.
                handler.sendEmptyMessageDelayed(0, delaySeconds * 1000);
            }
        }
    }
}
