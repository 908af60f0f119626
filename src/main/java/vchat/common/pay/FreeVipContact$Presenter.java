package vchat.common.pay;

import vchat.common.mvp.ForegroundPresenter;

/**
 * Presenter half of the free VIP contract, bound to FreeVipContact$View.
 */
public abstract class FreeVipContact$Presenter extends ForegroundPresenter<FreeVipContact$View> {
}
