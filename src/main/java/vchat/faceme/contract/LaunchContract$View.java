package vchat.faceme.contract;

import android.view.View;

import vchat.common.mvp.ForegroundView;

/**
 * View for the launch screen. Through ForegroundView it shares the MVP base used by the other
 * contracts.
 */
public interface LaunchContract$View extends ForegroundView {

    void showSplashView(View localView);

    void showAdvertisement();

    void jumpToMain();
}
