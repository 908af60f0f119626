package vchat.common.pay;

import vchat.common.mvp.ForegroundPresenter;
import vchat.common.entity.ProductInfo;
import vchat.common.mvp.ForegroundView;

public interface FreeVipContact {

    /**
     * Presenter half of the free VIP contract, bound to View.
     */
    abstract class Presenter extends ForegroundPresenter<View> {
    }

    interface View extends ForegroundView {
        /**
         * Called with the product taken from the AB test response.
         */
        void showProduct(ProductInfo info);
    }
}
