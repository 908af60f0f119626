/*
 * Relays a SKU details query answer into the channel that launchTypeBillingFlow receives on. Only
 * a code-0 answer with at least one detail is offered, paired with the first detail. Failures
 * close the channel with a PayException that the receiver rethrows, and the answer is logged
 * afterwards.
 */
package vchat.common.pay

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener
import com.kevin.core.app.KlCore
import com.kevin.core.utils.LogUtil
import kotlinx.coroutines.channels.Channel
import vchat.common.R

internal class SkuDetailsResultListener(private val channel: Channel<Pair<BillingResult, SkuDetails?>>, private val presenter: PayPresenter) :
    SkuDetailsResponseListener {
    override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: MutableList<SkuDetails>?) {
        try {
            // Both failure branches yield null to null, so the code check below decides which
            // exception is used.
            val pair = if (billingResult?.responseCode == 0 && skuDetailsList != null && skuDetailsList.size > 0) {
                billingResult to skuDetailsList[0]
            } else if (billingResult?.responseCode != 0) {
                null to null
            } else {
                null to null
            }
            if (pair.first != null && pair.second != null) {
                channel.offer(pair as Pair<BillingResult, SkuDetails?>)
            } else if (billingResult?.responseCode ?: 0 != 0) {
                channel.close(PayPresenter.PayException(billingResult?.responseCode ?: 0, billingResult?.debugMessage))
            } else {
                // Example: code 0 with a null or empty list ends here as -100, product not found.
                channel.close(PayPresenter.PayException(-100, KlCore.context.getString(R.string.pay_produck_not_exist)))
            }

        } catch (asd: Exception) {
            // offer/close fail once the channel has been closed; the response is dropped then
        }
        LogUtil.log("zhoulan", "${presenter.formatResult(billingResult)}  ${skuDetailsList?.size} $skuDetailsList")
    }

}
