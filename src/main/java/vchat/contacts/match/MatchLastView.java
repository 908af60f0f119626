/*
 * Shows the time left until the next match batch as hh:mm:ss, refreshed once a second by a
 * self-reposting Runnable. setData restarts the countdown, and onLeave stops it. The callback
 * fires only when a countdown this view was running reaches zero.
 */
package vchat.contacts.match;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.Locale;

import vchat.common.entity.response.MatchData;
import vchat.contacts.R;

/**
 * The last card of the match list: counts down to the time the next batch is due and then tells
 * the call back.
 */
public class MatchLastView extends FrameLayout {

    private final TextView countDownView;
    private MatchData data;
    private CallBack callBack;
    /**
     * True while a tick is scheduled. It is reset by setData and onLeave, so fresh data that is
     * already due never calls back.
     */
    private boolean counting;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (data == null) {
                return;
            }
            // Seconds left, so 3725 shows as 01:02:05.
            long left = data.getNextTime() - data.getCurTime();
            if (left <= 0) {
                countDownView.setText(getContext().getString(R.string.contacts_match_next, "00:00:00"));
                // only a countdown that ran out calls back; a batch already due is reloaded on swipe
                if (counting && callBack != null) {
                    callBack.onTimeUp();
                }
                counting = false;
                return;
            }
            countDownView.setText(getContext().getString(R.string.contacts_match_next,
                    String.format(Locale.US, "%02d:%02d:%02d", left / 3600, left / 60 % 60, left % 60)));
            counting = true;
            postDelayed(this, 1000);
        }
    };

    public MatchLastView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.contacts_match_last_view, this, true);
        countDownView = findViewById(R.id.count_down);
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public void setData(MatchData data) {
        this.data = data;
        // Removing the pending tick first keeps only one countdown chain running, however often
        // setData is called.
        removeCallbacks(tick);
        counting = false;
        tick.run();
    }

    /**
     * Stops ticking when the card is left, so no callback fires while it is off screen.
     */
    public void onLeave() {
        removeCallbacks(tick);
        counting = false;
    }

    public interface CallBack {
        void onTimeUp();
    }
}
