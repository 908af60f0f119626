package vchat.common.pay;

import android.app.Activity;
import javax.annotation.Nonnull;
import vchat.common.entity.ProductInfo;
import vchat.common.mvp.ForegroundPresenter;
import vchat.common.mvp.ForegroundView;

public interface GooglePayContract {

    /**
     * Presenter half of the Google Pay contract, bound to View.
     */
    abstract class Presenter extends ForegroundPresenter<View> {
        public abstract void consumeOrder(@Nonnull String errcode);
        /**
         * Both arguments are marked non-null; the failure details travel with the order id.
         */
        public abstract void handleFailure(@Nonnull String orderId, @Nonnull PayPresenter.FailRes failRes);

        public abstract void pay(ProductInfo info, int payType, Activity activity);

        /**
         * Pays an order made elsewhere (an H5 page): skuId of type 0 (in-app) or 1 (subscription).
         */
        public abstract void pay(String skuId, String orderId, int type, Activity activity);
    }

    interface View extends ForegroundView{
        void showMessage(String msg);
        void showLoading();
        void hideLoading();
        void showPurchaseSuccess(String orderId);

        /**
         * Gets the order, pay type and product id along with the failure details.
         */
        void showPayFailed(String orderId, int payType, String productId, PayPresenter.FailRes failRes);
    }
}
