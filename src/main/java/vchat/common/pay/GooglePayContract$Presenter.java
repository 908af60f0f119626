package vchat.common.pay;

import android.app.Activity;

import javax.annotation.Nonnull;

import vchat.common.entity.ProductInfo;
import vchat.common.mvp.ForegroundPresenter;

/**
 * Presenter half of the Google Pay contract, bound to GooglePayContract$View.
 */
public abstract class GooglePayContract$Presenter extends ForegroundPresenter<GooglePayContract$View> {
    public abstract void consumeOrder(@Nonnull String errcode);
    /**
     * Both arguments are marked non-null; the failure details travel with the order id.
     */
    public abstract void handleFailure(@Nonnull String orderId, @Nonnull PayPresenter.FailRes failRes);

    public abstract void pay(ProductInfo info, int payType, Activity activity);
}
