package vchat.video.contract;

import vchat.common.mvp.ForegroundPresenter;

/**
 * Binds the presenter to GetProductContract$View through ForegroundPresenter and adds no members.
 */
public abstract class GetProductContract$Presenter extends ForegroundPresenter<GetProductContract$View> {
}
