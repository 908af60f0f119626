package vchat.common.pay;

import vchat.common.entity.ProductInfo;
import vchat.common.mvp.ForegroundView;

public interface FreeVipContact$View extends ForegroundView {
    /**
     * Called with the product taken from the AB test response.
     */
    void showProduct(ProductInfo info);
}
