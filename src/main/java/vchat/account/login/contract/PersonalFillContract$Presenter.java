package vchat.account.login.contract;

import vchat.common.mvp.ForegroundPresenter;

/**
 * Fixes the ForegroundPresenter view type and declares no methods.
 */
public abstract class PersonalFillContract$Presenter extends ForegroundPresenter<PersonalFillContract$View> {
}
