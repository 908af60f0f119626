/*
 * Reports a consumption error to the view as failure code -104. The exception message serves as
 * the shown text and also goes into a FailRes with the presenter's extra data and config.
 */
package vchat.common.pay

import com.android.billingclient.api.BillingClient
import kotlinx.coroutines.CoroutineScope
import vchat.common.mvp.LocaleException

class ConsumeSyncErrorLambda(
    val payObj: PayPresenter.PayObj,
    val e: LocaleException,
    val presenter: PayPresenter,
    val otherPayObj: PayPresenter.PayObj,
    val client: BillingClient
) {

    suspend operator fun invoke(scope: CoroutineScope) {

        // The !! throws if the exception carries no message.
        val errMsg = e.message!!
        presenter.view?.showPayFailed(
            payObj.olderId,
            -104,
            errMsg,
            PayPresenter.FailRes(
                -104,
                errMsg,
                presenter.extraDataList,
                presenter.loadConfig()
            )
        )
    }
}
