/*
 * Drives the video-match screen through ExecPresenter.Exec tasks: compute does the work through
 * VideoMatchManager, VipManager, VoiceEngineManager or a RestClient request, and onResult updates
 * the view only while it is attached. Loading is chained: loadMatchRecords shows the records and
 * then calls loadVipInfo. loadVipInfo shows the VIP info, stores it in VideoMatchManager and then
 * calls loadMatchStatus to show the match config. The local preview keeps the engine's preview id
 * between a start and the later stop.
 */
package vchat.video.presenter;

import com.kevin.core.http.net.RestClient;
import com.kevin.core.http.net.RestClientBuilder;

import org.jetbrains.annotations.NotNull;

import vchat.common.agora.VoiceEngineManager;
import vchat.common.entity.UserListBean;
import vchat.common.manager.VipManager;
import vchat.common.mvp.ExecPresenter;
import vchat.common.mvp.LocaleException;
import vchat.common.video.VideoMatchManager;
import vchat.video.contract.VideoMatchContract;

public class VideoMatchPresenter extends VideoMatchContract.Presenter {
    /**
     * Stays -1 until a preview is started; stopping passes whatever id the last start returned.
     */
    private int voicePreviewId = -1;

    /**
     * Starts matching with the given option through execChecked. Error code 6024 only hides the
     * matching state on the view; every other error goes to the default handler.
     */
    @Override
    public void sendMatchRequest(final int matchOption) {
        execChecked(new ExecPresenter.Exec<Boolean>() {
            @Override
            protected Boolean compute() throws Exception {
                return VideoMatchManager.getInstance().startMatching(matchOption);
            }

            @Override
            protected void onResult(Boolean res) {
                if (isViewAttached()) {
                    view.onSuccess();
                }
            }

            @Override
            protected void onError(@NotNull LocaleException ex) {
                if (ex.getCode() == 6024) {
                    if (isViewAttached()) {
                        view.hideMatching();
                    }
                } else {
                    super.onError(ex);
                }
            }
        });
    }

    /**
     * onResult ignores the returned Boolean.
     */
    @Override
    public void cancelMatch() {
        exec(new ExecPresenter.Exec<Boolean>(false) {
            @Override
            protected Boolean compute() throws Exception {
                return VideoMatchManager.getInstance().cancelMatch();
            }

            @Override
            protected void onResult(Boolean res) {
                if (isViewAttached()) {
                    // After a successful cancel the screen returns to the idle state.
                    view.showIdle();
                }
            }
        });
    }

    /**
     * Fetches the match config, then reads it back from VideoMatchManager rather than from the
     * Boolean result; this is the last step of the loading chain.
     */
    @Override
    public void loadMatchStatus() {
        exec(new ExecPresenter.Exec<Boolean>(false) {
            @Override
            protected Boolean compute() throws Exception {
                return VideoMatchManager.getInstance().fetchMatchConfig();
            }

            @Override
            protected void onResult(Boolean res) {
                if (isViewAttached()) {
                    view.showMatchConfig(VideoMatchManager.getInstance().getMatchConfig());
                }
            }
        });
    }

    /**
     * Gets the user's match records with a request that sends no parameters. On error the default
     * handling runs first, and then the view shows the failure.
     */
    @Override
    public void loadMatchRecords() {
        exec(new ExecPresenter.Exec<UserListBean>() {
            @Override
            protected UserListBean compute() throws Exception {
                RestClientBuilder builder = RestClient.builder();
                builder.setUrl("/matche/user/userApi/GetVideoMatchRecord");
                return builder.buildSync(UserListBean.class).execute();
            }

            @Override
            protected void onError(@NotNull LocaleException ex) {
                super.onError(ex);
                if (isViewAttached()) {
                    view.showMatchFailed();
                }
            }

            @Override
            protected void onResult(UserListBean res) {
                if (isViewAttached()) {
                    view.showMatchUsers(res.getList());
                    // VIP info is loaded only after the records are shown, and that step in turn
                    // triggers loadMatchStatus.
                    loadVipInfo();
                }
            }
        });
    }

    /**
     * getVipOrNull may yield null, which is passed unchanged to the view and to VideoMatchManager.
     * This callback checks view for null rather than calling isViewAttached.
     */
    @Override
    public void loadVipInfo() {
        exec(new ExecPresenter.Exec<VipManager.VipInfo>(false) {
            @Override
            protected VipManager.VipInfo compute() throws Exception {
                return VipManager.Companion.getInstance().getVipOrNull();
            }

            @Override
            protected void onResult(VipManager.VipInfo res) {
                if (view != null) {
                    view.showVipInfo(res);
                    VideoMatchManager.getInstance().setVipInfo(res);
                    loadMatchStatus();
                }
            }
        });
    }

    /**
     * compute starts or stops the preview and returns an empty string as its result. Only a start
     * with bindView true binds a view, taken from the engine for the current user's id.
     */
    @Override
    public void toggleLocalPreview(final boolean turnOn, final boolean bindView) {
        exec(new ExecPresenter.Exec<String>() {
            @Override
            protected String compute() throws Exception {
                if (turnOn) {
                    voicePreviewId = VoiceEngineManager.getInstance().startPreview();
                } else {
                    VoiceEngineManager.getInstance().stopPreview(voicePreviewId);
                }
                return "";
            }

            @Override
            protected void onResult(String res) {
                if (isViewAttached()) {
                    if (turnOn && bindView) {
                        view.onBindLocalView(VoiceEngineManager.getInstance().getRemoteView(getStorageContext().getUserId()));
                    }
                }
            }
        });
    }
}
