package vchat.common.pay;

import vchat.common.mvp.ForegroundView;

public interface GooglePayContract$View extends ForegroundView{
    void showMessage(String msg);
    void showLoading();
    void hideLoading();
    void showPurchaseSuccess(String orderId);

    /**
     * Gets the order, pay type and product id along with the failure details.
     */
    void showPayFailed(String orderId, int payType, String productId, PayPresenter.FailRes failRes);
}
