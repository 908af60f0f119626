/*
 * Passes an in-app consumption result from the billing client into a channel, so that a suspended
 * caller can receive it after the result is logged.
 */
package vchat.common.pay

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeResponseListener
import com.kevin.core.utils.LogUtil
import kotlinx.coroutines.channels.Channel

class ConsumeSyncResponseListener(
    val channel: Channel<BillingResult>,
    val presenter: PayPresenter,
    val payObj: PayPresenter.PayObj,
    val client: BillingClient
) :
    ConsumeResponseListener {
    override fun onConsumeResponse(res: BillingResult, purchaseToken: String) {
        LogUtil.d("devtag", "核销结论InApp" + presenter.formatResult(res))
        try {
            // offer does not suspend, which suits this non-coroutine callback. A later delivery on
            // the already closed channel throws, and that exception is only logged.
            channel.offer(res)
            channel.close()
        } catch (e: Exception) {
            LogUtil.e("devtag", "", e)
        }
    }
}
