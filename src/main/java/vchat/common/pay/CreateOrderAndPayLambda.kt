/*
 * Creates an order on the pay center server, then starts the billing purchase for that order. The
 * HTTP request runs in the caller's coroutine context, while the tracking and presenter.pay run on
 * the main dispatcher.
 */
package vchat.common.pay

import android.app.Activity
import com.kevin.core.http.net.RestClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import vchat.common.entity.CodaOrderBean
import vchat.common.entity.ProductInfo
import vchat.common.manager.UserManager
import vchat.common.mvp.ExecPresenter
import vchat.common.mvp.StorageContext
import vchat.common.report.AppFlyer

class CreateOrderAndPayLambda(
    val presenter: PayPresenter,
    val product: ProductInfo,
    val from: Int,
    val activity: Activity
) {
    suspend operator fun invoke(
        scope: CoroutineScope,
        channel: StorageContext
    ) {
        var builder = RestClient.builder()
        // The request sends the product id, the user's nation as pay language, and the origin. Its
        // result is cast to CodaOrderBean, so any other returned type throws.
        val orderBean = builder.setUrl("/matche.paycenter/payCenterApi/createCodaOrder")
            .addParam("product_id", product.id)
            .addParam("pay_lan", UserManager.getInstance().userInfo.nation)
            .addParam("from", from)
            .addParam("pay_type", 1)
            .addParam("pay_channel", 0)
            .buildSync(CodaOrderBean::class.java)
            .execute() as CodaOrderBean
        withContext(ExecPresenter.getMainDispatcher()) {
            AppFlyer.getInstance().trackPaySubmit(
                product.real_price,
                orderBean.order_id,
                product.id,
                product.name
            )

            // An is_renew of 0 picks the one-time product id, and any other value (for example 1)
            // picks google_sub_product_id. If the chosen id is missing, the !! throws.
            val productId =
                if (product.is_renew == 0) product.googleProductId!! else product.google_sub_product_id!!
            presenter.pay(productId, orderBean.order_id, product.is_renew, activity)
        }

    }
}
