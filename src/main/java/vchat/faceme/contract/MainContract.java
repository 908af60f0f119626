package vchat.faceme.contract;

import vchat.common.mvp.ForegroundPresenter;
import vchat.common.mvp.ForegroundView;

public interface MainContract {

    /**
     * The launch activity: where the start goes once the presenter knows who is logged in.
     */
    interface View extends ForegroundView {

        void navigateToLogin();

        void navigateToFillProfile();

        /**
         * A logged-in user: preOpt true shows the main tabs at once, false shows the launch
         * screen first.
         */
        void initContent(boolean preOpt);
    }

    abstract class Presenter extends ForegroundPresenter<View> {
    }
}
