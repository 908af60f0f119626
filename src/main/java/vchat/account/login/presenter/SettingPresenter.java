/*
 * Handles two settings actions. logout uploads the app log only after five quick taps, which
 * isFiveTapSequence tracks across calls through lastClickTime and clickCount. clearCache leaves
 * any joined voice room before reporting onLogoutSuccess to the view.
 */
package vchat.account.login.presenter;

import android.os.SystemClock;

import com.kevin.core.utils.LogUtil;

import org.jetbrains.annotations.NotNull;

import vchat.account.login.contract.SettingContract;
import vchat.common.manager.UploadManager;
import vchat.common.mvp.ExecPresenter;
import vchat.common.mvp.LocaleException;
import vchat.common.voice.RoomInfo;
import vchat.common.voice.manager.RoomManager;

public class SettingPresenter extends SettingContract.Presenter {

    /**
     * A value of 0 means no tap is being timed, so the next tap counts without a gap check.
     */
    private long lastClickTime = 0;
    private int clickCount = 0;
    // True on the fifth tap when taps follow each other within 500 ms
    private boolean isFiveTapSequence() {
        long now = SystemClock.uptimeMillis();
        // A gap over 500 ms restarts the count at 1 and clears the time, so the tap after it
        // counts regardless of delay. For example, taps at t, t+100 and t+1000 ms leave the count
        // at 1 after the third, and a tap at t+5000 brings it to 2.
        if (now - lastClickTime > 500 && lastClickTime != 0){
            clickCount = 1;
            lastClickTime = 0;
            return false;
        }
        lastClickTime = now;
        clickCount ++;
        if (clickCount == 5){
            clickCount = 0;
            lastClickTime = 0;
            return true;
        }
        return false;
    }

    @Override
    public void logout() {
        // Only the fifth tap of a quick sequence starts the upload, and the string it returns is
        // only written to the debug log.
        if (isFiveTapSequence()) {
            exec(new ExecPresenter.Exec<String>() {

                @Override
                protected void onResult(String result) {
                    LogUtil.d("LogUpload", result);
                }

                @Override
                protected String compute() throws Exception {
                    return UploadManager.INSTANCE.uploadLog();
                }
            });
        }
    }

    @Override
    public void clearCache() {
        if(RoomManager.getInstance().isJoined()) {
            final RoomInfo roomInfo = RoomManager.getInstance().getCurrentRoom(); //先缓存在这
            if(roomInfo != null) {
                exec(new ExecPresenter.Exec<Boolean>(true) {

                    @Override
                    protected void onResult(Boolean o) {
                        if(view != null) {
                            ((SettingContract.View) view).onLogoutSuccess();
                        }
                    }

                    // Both outcomes report onLogoutSuccess, so a failed room leave still lets the
                    // view continue.
                    @Override
                    protected void onError(@NotNull LocaleException e) {
                        super.onError(e);
                        if(view != null) {
                            ((SettingContract.View) view).onLogoutSuccess();
                        }
                    }

                    @Override
                    protected Boolean compute() throws Exception {
                        RoomManager.getInstance().leaveRoom(roomInfo); //退房
                        return true;
                    }
                });
                // Returning here stops the view from being told twice, since the async callbacks
                // above already notify it.
                return;
            }
        }
        // With no joined room, or no current room info, the view is told at once.
        if(view != null) {
            ((SettingContract.View) view).onLogoutSuccess();
        }
    }
}
