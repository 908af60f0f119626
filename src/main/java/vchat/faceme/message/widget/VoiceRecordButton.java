/*
 * A hold-to-record button that turns touches on the whole layout into integer events for a
 * RecordListener. A press posts event 10 after 300ms. A release chooses among 12, 13 and 11 from
 * where the finger lifted and how long the press was held, measured against a minimum read from
 * config. A cancelled gesture sends 12. Touches go unhandled until a listener is set and both this
 * view and its inner button are enabled.
 */
package vchat.faceme.message.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.os.HandlerCompat;

import vchat.common.manager.ConfigManager;
import vchat.common.util.DisplayUtil;
import vchat.faceme.message.R;

/**
 * 录音组件 View
 */
public class VoiceRecordButton extends LinearLayout implements View.OnTouchListener {
    private AppCompatImageView recordButton;
    /**
     * Holds the press start in wall-clock milliseconds; it is set on ACTION_DOWN and compared on
     * release.
     */
    private long pressTime;
    private RecordListener listener;
    private float minRecordSeconds;
    private int maxTouchY;

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_voice_button, null);
        addView(view);
        recordButton = view.findViewById(R.id.iv);
        // The vertical bound that isTouchInside adds to this view's bottom: screen height minus
        // 60dp.
        maxTouchY = DisplayUtil.getScreenHeight(context) - DisplayUtil.dip2px(context, 60.0F);
        // The minimum hold in seconds, read only once here, so later config changes do not reach
        // an existing button.
        minRecordSeconds = ConfigManager.getInstance().getConfigInfo().commonConfig.audioMinSecond;
    }

    public VoiceRecordButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceRecordButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        setOnTouchListener(this);
    }

    public AppCompatImageView getRecordBtn() {
        return recordButton;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch unhandled here, so no timer is posted and no event is
        // sent.
        if (listener == null || !isEnabled() || !recordButton.isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressTime = System.currentTimeMillis();
                // Event 10 fires only if the press lasts 300ms, because ACTION_UP or ACTION_CANCEL
                // drops it first. It is posted with this view as its token.
                HandlerCompat.postDelayed(getHandler(), () -> listener.onRecordEvent(10), this, 300);
                recordButton.setPressed(true);
                break;
            case MotionEvent.ACTION_UP:
                if (getHandler() != null) {
                    // Drops only this view's own pending post, the delayed event 10.
                    getHandler().removeCallbacksAndMessages(this);
                }
                // An inside release is judged by hold time. With a 1s minimum, 200ms sends 12,
                // 600ms sends 13, and 1500ms goes through cancelRecord, which sends 11.
                if (isTouchInside(event)){
                    if (System.currentTimeMillis() - pressTime < 300) {
                        listener.onRecordEvent(12);
                    } else if (System.currentTimeMillis() - pressTime < minRecordSeconds * 1000) {
                        listener.onRecordEvent(13);
                    } else {
                        cancelRecord();
                    }
                }else{
                    RecordListener recordListener = listener;
                    if(recordListener != null) {
                        recordListener.onRecordEvent(12);
                    }
                }
                // The pressed look is cleared on every release, inside or outside.
                recordButton.setPressed(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture ends as a release outside does: the delayed event 10 is
                // dropped and 12 is sent.
                if (getHandler() != null) {
                    getHandler().removeCallbacksAndMessages(this);
                }
                listener.onRecordEvent(12);
                recordButton.setPressed(false);
                break;
            // Moves change nothing.
            default:
        }

        return true;
    }

    private boolean isTouchInside(MotionEvent event){
        // Inside means raw x in (0, screen width], y not above this view's top, and y within
        // getBottom() + maxTouchY.
        if(event.getRawX() <= 0 || event.getRawX() > DisplayUtil.getScreenWidth(getContext()))
            return false;

        if(event.getY() < 0)
            return false;

        if(event.getY() > getBottom() + maxTouchY)
            return false;

        return true;
    }

    /**
     * Both views are switched because onTouch checks both enabled flags.
     */
    public void setEnable(boolean enable) {
        setEnabled(enable);
        recordButton.setEnabled(enable);
    }

    /**
     * Sends 11 and clears the pressed look. It runs on a long enough release and can also be
     * called from outside, but only after a listener has been set.
     */
    public void cancelRecord() {
        listener.onRecordEvent(11);
        recordButton.setPressed(false);
    }

    public void setRecordListener(RecordListener listener) {
        this.listener = listener;
    }

    public interface RecordListener {
        void onRecordEvent(int event);
    }
}
