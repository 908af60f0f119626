/*
 * Shows a short-lived private-message banner inside a sliding-up panel. showMessage fills in the
 * avatar, sender name and text, makes the view visible, and expands the panel. If the panel is
 * already expanded, it restarts the collapse timer instead. Reaching EXPANDED posts a delayed
 * handler message that collapses the panel after timeout ms, and reaching COLLAPSED hides the
 * whole view. The cycle is therefore show, expand, wait, collapse, gone. Tapping the content
 * reports the most recently shown user, and detaching collapses the panel and drops any pending
 * collapse.
 */
package vchat.faceme.message.widget.room;

import static com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState.COLLAPSED;
import static com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState.EXPANDED;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kevin.core.imageloader.FaceImageView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import vchat.common.greendao.user.UserBase;
import vchat.faceme.message.R;

/**
 * desc   :房间私聊
 */
public class RoomMessageView extends FrameLayout implements SlidingUpPanelLayout.PanelSlideListener {
    private SlidingUpPanelLayout slidingLayout;
    private FaceImageView headerImage;
    private TextView nameView;
    private TextView messageView;
    private CallBack callBack;
    private UserBase user;
    /**
     * Milliseconds the panel stays expanded before the handler collapses it; the setter is
     * private, so only this class can change it.
     */
    private long timeout = 3000;

    private void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    /**
     * With no Looper argument it binds to the looper of the thread that builds the view. Every
     * message it receives collapses the panel, and this class only ever sends what 0.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            slidingLayout.setPanelState(COLLAPSED);
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        slidingLayout.setPanelState(COLLAPSED);
        // A null token removes every pending message, so no collapse runs after the view has left
        // the window.
        handler.removeCallbacksAndMessages(null);
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public interface CallBack {
        void onUserClick(UserBase userBase);
    }

    public RoomMessageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.room_message_view, this);
        initViews();
    }

    private void initViews() {
        slidingLayout = findViewById(R.id.sliding_layout);
        slidingLayout.setPanelState(COLLAPSED);
        slidingLayout.addPanelSlideListener(this);
        headerImage = findViewById(R.id.header);
        nameView = findViewById(R.id.name);
        messageView = findViewById(R.id.message);
        TextView btn = findViewById(R.id.btn);
        // Before the first showMessage, user is null and the tap is ignored.
        findViewById(R.id.content).setOnClickListener(v -> {
            if (user != null) {
                if (callBack != null) {
                    callBack.onUserClick(user);
                }
            }
        });
        // Starts hidden; only showMessage makes the view visible, and collapsing hides it again.
        setVisibility(GONE);
    }

    /**
     * user must be non-null because its avatar and name getters are called directly.
     */
    public void showMessage(UserBase user, String message) {
        this.user = user;
        //头像
        headerImage.load(user.getThumbnailAvatar());
        //name
        nameView.setText(getContext().getString(R.string.room_message_from, user.getShowRemarkName()));
        //消息
        messageView.setText(message);
        setVisibility(VISIBLE);

        // An already expanded panel will not report a new EXPANDED state, so the timer is
        // restarted here. For example, a second message arriving 2 s into a 3000 ms display gets a
        // fresh 3000 ms.
        if (slidingLayout.getPanelState() == EXPANDED) {
            //如果是展开状态
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, timeout);
        } else {
            //缩起状态
            slidingLayout.setPanelState(EXPANDED);
        }
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {

    }

    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        // Any state other than EXPANDED or COLLAPSED, such as mid-drag, keeps the view visible.
        switch (newState) {
            case EXPANDED:
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, timeout);
                break;
            case COLLAPSED:
                setVisibility(GONE);
                break;
            default:
                setVisibility(VISIBLE);
        }
    }
}
