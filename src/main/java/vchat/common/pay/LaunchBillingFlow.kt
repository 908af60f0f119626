/*
 * Adapts the billing client's launch call into a suspend extension taking parameters first and the
 * activity second.
 */
package vchat.common.pay

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult

internal suspend fun BillingClient.launchBillingFlow(params: BillingFlowParams, activity: Activity): BillingResult {
    return launchBillingFlow(activity, params)
}
