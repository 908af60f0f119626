/*
 * The launch screen's view shows a splash view, plays an animation and opens main.
 */
package vchat.faceme.contract;

import android.view.View;
import vchat.common.mvp.ForegroundView;

public interface LaunchContract {

    interface View extends ForegroundView {

        void showSplashView(android.view.View localView);

        void playLaunchAnimation();

        void jumpToMain();
    }
}
