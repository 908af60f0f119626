/*
 * Starts the billing client's connection and reports through a channel: every setup result, OK or
 * not, is offered, while disconnection closes the channel with an error.
 */
package vchat.common.pay

import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.kevin.core.app.KlCore
import kotlinx.coroutines.channels.Channel
import vchat.common.R

internal fun PayPresenter.startBillingConnection(channel: Channel<BillingResult>, presenter: PayPresenter) {
    billingClient.startConnection(object : BillingClientStateListener {
        override fun onBillingServiceDisconnected() {
            // Closing with code -101 makes a coroutine receiving on this channel throw that
            // PayException.
            channel.close(PayPresenter.PayException(-101, KlCore.context.getString(R.string.pay_service_unavailable)))
        }

        override fun onBillingSetupFinished(billingResult: BillingResult) {
            try {
                channel.offer(billingResult)
            } catch (asd: Exception) {
                // offer fails once the channel has been closed; the result is dropped then
            }
        }

    })
}
