package vchat.contacts.match.contract;

import vchat.common.mvp.ForegroundPresenter;

/**
 * Declares no methods of its own and only binds the presenter to NighClubContract$View.
 */
public abstract class NighClubContract$Presenter extends ForegroundPresenter<NighClubContract$View> {
}
