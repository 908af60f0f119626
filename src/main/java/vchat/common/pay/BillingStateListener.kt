/*
 * Implements the billing client connection callbacks, and takes no action when setup finishes or
 * the service disconnects.
 */
package vchat.common.pay

import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult

class BillingStateListener : BillingClientStateListener {
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        //空函数

    }

    override fun onBillingServiceDisconnected() {
        //空函数
    }

}
