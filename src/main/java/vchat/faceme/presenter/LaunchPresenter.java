package vchat.faceme.presenter;

import com.kevin.core.rxtools.RxTools;

import rx.Subscriber;
import vchat.common.ad.IAd;
import vchat.common.ad.openad.IOpenAd;
import vchat.common.ad.openad.IShowCallback;
import vchat.common.ad.openad.OpenAdManager;
import vchat.common.mvp.ForegroundPresenter;
import vchat.faceme.contract.LaunchContract;

/**
 * The launch screen: plays the launch animation, shows an app-open ad when one is loaded (not on
 * a user's first launch), and otherwise moves on to the main page after a few seconds.
 */
public class LaunchPresenter extends ForegroundPresenter<LaunchContract.View> {
    /**
     * Seconds the launch screen stays when no ad is shown.
     */
    private static final int LAUNCH_SECONDS = 3;

    private boolean firstLaunch;
    private Subscriber timeout;

    /**
     * Counts this launch for the current user; the first one is only the launch animation.
     */
    public void checkLaunchType() {
        OpenAdManager manager = OpenAdManager.getInstance();
        int launchTimes = manager.getLaunchTimes();
        // SPUtils gives -1 while nothing is stored: this user's first launch
        firstLaunch = launchTimes == -1;
        manager.setLaunchTimes(launchTimes + 1);
        if (isViewAttached()) {
            view.playLaunchAnimation();
        }
    }

    public void requestOpenAd() {
        IAd ad = firstLaunch ? null : OpenAdManager.getInstance().getLoadedAd();
        if (ad instanceof IOpenAd) {
            boolean shown = ((IOpenAd) ad).show(new IShowCallback() {
                @Override
                public void onClosed() {
                    OpenAdManager.getInstance().releaseAd();
                    if (isViewAttached()) {
                        view.jumpToMain();
                    }
                }
            });
            if (shown) {
                return;
            }
        }
        startTimeout();
    }

    private void startTimeout() {
        cancelTimeout();
        timeout = RxTools.countDown(LAUNCH_SECONDS, new RxTools.IRxCountDown() {
            @Override
            public void onComplete() {
                if (isViewAttached()) {
                    view.jumpToMain();
                }
            }

            @Override
            public void onTick(int interval) {
            }

            @Override
            public void onError() {
            }

            @Override
            public void onStart() {
            }
        });
    }

    public void cancelTimeout() {
        if (timeout != null) {
            timeout.unsubscribe();
            timeout = null;
        }
    }
}
