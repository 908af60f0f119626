/*
 * Completes a successful consumption.
 */
package vchat.common.pay

import com.android.billingclient.api.BillingClient
import kotlinx.coroutines.CoroutineScope

class ConsumeSyncSuccessLambda(
    val payObj: PayPresenter.PayObj,
    val presenter: PayPresenter,
    val otherPayObj: PayPresenter.PayObj,
    val client: BillingClient
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        // The presenter's pending pay object is cleared first, and then any attached view shows
        // success for this order.
        presenter.payObj = null
        presenter.view?.showPurchaseSuccess(payObj.olderId)
    }
}
