/*
 * Pairs a foreground view that lists purchasable products with a balance and can dismiss its
 * dialog with an abstract presenter bound to that view.
 */
package vchat.video.v2

import vchat.common.entity.ProductInfo
import vchat.common.mvp.ForegroundPresenter
import vchat.common.mvp.ForegroundView

/**
 * 视频通话快捷充值 contract。
 */
interface FaceVideo2QuickChargeContract {
    interface View : ForegroundView {
        /** 展示可购买的商品列表 */
        fun showProducts(products: List<ProductInfo>, balance: Long)

        fun dismissDialog()
    }

    abstract class Presenter : ForegroundPresenter<View>() {
        abstract fun loadProducts()
    }
}
