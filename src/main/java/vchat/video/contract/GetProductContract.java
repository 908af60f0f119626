package vchat.video.contract;

import vchat.common.mvp.ForegroundPresenter;
import vchat.common.mvp.ForegroundView;

public interface GetProductContract {

    /**
     * Binds the presenter to View through ForegroundPresenter and adds no members.
     */
    abstract class Presenter extends ForegroundPresenter<View> {
    }

    /**
     * Adds nothing beyond ForegroundView.
     */
    interface View extends ForegroundView {
    }
}
