/*
 * Consumes one pay object through the presenter's open billing client.
 */
package vchat.common.pay

import kotlinx.coroutines.CoroutineScope
import vchat.common.mvp.StorageContext

class ConsumeLambda(
    val payObj: PayPresenter.PayObj,
    val presenter: PayPresenter
) {
    suspend operator fun invoke(
        scope: CoroutineScope,
        channel: StorageContext
    ) {
        // The !! throws if the presenter has no open client, and then consumeSync is never
        // reached.
        var client = presenter.getOpenBillingClient()!!
        presenter.consumeSync(client, payObj)
    }

}
