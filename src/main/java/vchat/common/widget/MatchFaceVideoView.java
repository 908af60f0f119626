/*
 * A FaceVideoView for the match screen that carries a position and compares it with MatchManager
 * state to decide whether it is the active player. It picks a render mode from the video and view
 * aspect ratios, reports playback errors to analytics, and forwards prepare and start events to an
 * IMatchVideoActon listener. Lifecycle overrides log with the position and delegate, while
 * onResume picks resume, start or restart from the inherited state flags.
 */
package vchat.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kevin.core.app.KlCore;
import com.kevin.core.utils.LogUtil;

import java.util.HashMap;

import vchat.common.R;
import vchat.common.analytics.Analytics;
import vchat.common.manager.MatchManager;

/**
 * @ClassName MatchFaceVideoView
 * @Description 用于match的播放
 */

public class MatchFaceVideoView extends FaceVideoView {

    public interface IMatchVideoActon {
        void onPlayStarted();

        void onVideoReady();
    }

    /**
     * Compared with MatchManager.getFreeChance() in isTabActive and isCurrentPos.
     */
    int pos = 0;
    IMatchVideoActon listener;

    public MatchFaceVideoView(@NonNull Context context) {
        this(context, null);
    }

    public MatchFaceVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public MatchFaceVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isTabActive() {
        LogUtil.log("kevin_match", "tabVisible:" + MatchManager.getInstance().isMatchPaused() +
                "\ncurrentSelected:" + MatchManager.getInstance().getFreeChance() + " currentPos:" + pos +
                "\nisForbitten:" + MatchManager.getInstance().isOnMatchPage()
        );
        // True only when isMatchPaused() is true, getFreeChance() equals pos, and isOnMatchPage()
        // is false.
        return MatchManager.getInstance().isMatchPaused() &&
                MatchManager.getInstance().getFreeChance() == pos &&
                !MatchManager.getInstance().isOnMatchPage();
    }

    /**
     * 当前位置
     */
    public boolean isCurrentPos() {
        // The same test as isTabActive without the isOnMatchPage condition.
        return MatchManager.getInstance().isMatchPaused() && MatchManager.getInstance().getFreeChance() == pos;
    }

    @Override
    public void onDestroy() {
        LogUtil.log("kevin_player", "destroy pos:" + pos);
        super.onDestroy();
    }

    @Override
    public void onStop() {
        LogUtil.log("kevin_player", "stop pos:" + pos);
        super.onStop();
    }

    @Override
    protected void onVideoSizeChanged() {
        super.onVideoSizeChanged();
        int w = player.getVideoWidth();
        int h = player.getVideoHeight();
        LogUtil.log("kevin_player", "video width:" + w + " videoHeight:" + h);
        LogUtil.log("kevin_player", "view width:" + getWidth() + " Height:" + getHeight());
        // Compares aspect ratios: a 720x1280 video (0.5625) in a 1080x1080 view (1.0) takes mode
        // 1, logged as full-screen crop; in a 1080x1920 view the ratios are equal and it takes
        // mode 0, logged as letterbox.
        if ((w * 1f / h) < (getWidth() * 1f / getHeight())) {
            LogUtil.log("kevin_player", "全屏截取模式");
            videoView.setRenderMode(1);
        } else {
            LogUtil.log("kevin_player", "留黑边模式");
            videoView.setRenderMode(0);
        }
    }

    @Override
    public void onError(int error, int code, int pos) {
        LogUtil.log("kevin_player", "onError pos:" + this.pos);
        // Every error is tracked with its code, whether or not this view is the current one.
        HashMap<String, String> params = new HashMap<>();
        params.put("code", String.valueOf(error));
        Analytics.getInstance().trackShowEvent("217", params);

        // Only the view at the current position shows a toast, so views at other positions fail
        // silently.
        if (!isCurrentPos()) return;
        CommonToast.show(KlCore.getContext().getString(R.string.loading_failed));
    }

    @Override
    protected void onPrepareListener() {
        if (listener != null) {
            listener.onVideoReady();
        }
    }

    @Override
    public void onPause() {
        LogUtil.log("kevin_player", "pause pos:" + pos);
        super.onPause();
    }

    @Override
    public void startPlay() {
        super.startPlay();
        if (listener != null) {
            listener.onPlayStarted();
        }
    }

    @Override
    public void onResume() {
        // Checked in order: a paused player resumes, a prepared one starts, a stopped one
        // restarts, and in any other state nothing happens.
        if (isPaused) {
            LogUtil.log("kevin_player", "pause=> resume pos:" + pos);
            super.onResume();
            if (listener != null) {
                // Resuming notifies the listener just as startPlay does.
                listener.onPlayStarted();
            }
        } else if (isPrepared) {
            LogUtil.log("kevin_player", "prepared=> startPlay pos:" + pos);
            startPlay();
        } else if (isStopped) {
            LogUtil.log("kevin_player", "stop => pos:" + pos);
            restart(true);
        }
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public void setListener(IMatchVideoActon listener) {
        this.listener = listener;
    }
}
