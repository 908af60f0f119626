/*
 * A video view for a paged list in which only the item whose position matches a shared visible
 * position counts as current. Each view holds its own position, while the static currentVisiblePos
 * is shared by every instance. Setting it once therefore changes the result of isCurrentVisible
 * and isCurrentPosition for all of them. resume chooses between resuming, starting and restarting
 * based on the inherited playback flags.
 */
package vchat.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kevin.core.app.KlCore;
import com.kevin.core.utils.LogUtil;

import vchat.common.R;

public class NightClubVideoView extends FaceVideoView{

    /**
     * Static, so one value serves all instances; callers update it when the visible item changes.
     */
    public static int currentVisiblePos;
    /**
     * Starts at 0, so a view never given setPos matches whenever currentVisiblePos is 0.
     */
    int pos;

    public NightClubVideoView(@NonNull Context context) {
        this(context, null);
    }

    public NightClubVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public NightClubVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pos=0;

    }

    @Override
    public boolean canAutoPlay() {
        return true;
    }

    @Override
    public boolean isCurrentVisible() {
        LogUtil.v("demo_player","mCurrentVisablePos"+currentVisiblePos+" currentItemPos:"+pos);
        return currentVisiblePos==pos;
    }

    @Override
    protected void onPrepared() {

    }

    @Override
    public void destroy() {
        LogUtil.v("demo_player","destroy pos:"+pos);
        super.destroy();
    }

    public int getPos() {
        return pos;

    }

    @Override
    protected int getViewType() {
        return 1;
    }

    @Override
    public void onError(int what, int extra, int errorCode) {
        LogUtil.v("demo_player","onError pos:"+pos);
        // Only the visible item shows the failure toast, so errors from off-screen items stay
        // silent.
        if (isCurrentPosition()) {
            CommonToast.show(KlCore.getContext().getString(R.string.loading_failed));
        }
    }

    @Override
    public void pause() {
        LogUtil.v("demo_player","pause pos:"+pos);
        super.pause();

    }

    @Override
    public void resume() {
        // Order matters: a paused player resumes, otherwise a prepared one starts, otherwise a
        // stopped one restarts. In any other state nothing happens.
        if (isPaused) {
            LogUtil.v("demo_player", "pause=> resume pos:"+pos);
            super.resume();
        } else {
            if (isPrepared) {
                LogUtil.v("demo_player", "prepared=> startPlay pos:"+pos);
                startPlay();
            } else if (isStopped) {
                LogUtil.v("demo_player", "stop => pos:"+pos);
                restart(true);
            }
        }
    }

    @Override
    public void startPlay(){
        super.startPlay();

    }

    @Override
    public void stop() {
        LogUtil.v("demo_player","stop pos:"+pos);
        super.stop();

    }

    public boolean isCurrentPosition() {
        return currentVisiblePos==pos;
    }

    public void setCoverDrawable(@DrawableRes int coverRes) {
        coverView.scaleType(ImageView.ScaleType.CENTER_CROP).load(coverRes);
    }

    public void setPos(int pos){
        this.pos=pos;
    }

}
