/*
 * Reports a failed consumption to the view as failure code -103 with an empty message. If no view
 * is attached, nothing is shown and loadConfig is not called.
 */
package vchat.common.pay

import com.android.billingclient.api.BillingClient
import kotlinx.coroutines.CoroutineScope

class ConsumeSyncFailedLambda(
    val payObj: PayPresenter.PayObj,
    val presenter: PayPresenter,
    val otherPayObj: PayPresenter.PayObj,
    val client: BillingClient
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        presenter.view?.showPayFailed(
            payObj.olderId,
            -103,
            "",
            PayPresenter.FailRes(
                -103,
                "",
                presenter.extraDataList,
                presenter.loadConfig()
            )
        )

    }
}
