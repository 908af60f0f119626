/*
 * Queries details for one product and launches its purchase flow, turning failures into
 * PayPresenter.PayException. The query answers through SkuDetailsResultListener into a conflated
 * channel this coroutine waits on. Success drives the launch on the main dispatcher, and the
 * channel is closed on every exit.
 */
package vchat.common.pay

import android.app.Activity
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.kevin.core.app.KlCore
import com.kevin.core.utils.LogUtil
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.withContext
import vchat.common.R
import vchat.common.mvp.ExecPresenter

internal suspend fun PayPresenter.launchTypeBillingFlow(productId: String, type: Int, activity: Activity) {
    LogUtil.log("zhoulan", loadConfig().toString())
    extraDataList = getPlayServicePackages()
    LogUtil.log("zhoulan", extraDataList.toString())
    // Returns quietly, without throwing, when no open client is available.
    val billingClient = getOpenBillingClient() ?: return
    val channel = Channel<Pair<BillingResult, SkuDetails?>>(Channel.CONFLATED)

    try {
        val skuList = ArrayList<String>()
        skuList.add(productId)

        LogUtil.log("zhoulan", "")
        val params = SkuDetailsParams.newBuilder().apply {
            setSkusList(skuList)
            // 0 maps to in-app and 1 to subscriptions; other values throw before any query is
            // sent.
            val type = when (type) {
                0 -> {
                    "inapp"

                }
                1 -> "subs"
                else -> {
                    throw PayPresenter.PayException(-100, KlCore.context.getString(R.string.pay_produck_not_exist))
                }
            }
            setType(type)

        }

        billingClient.querySkuDetailsAsync(params.build(), SkuDetailsResultListener(channel, this@launchTypeBillingFlow))

        LogUtil.log("zhoulan", "")

        // Suspends until the listener offers a pair; if it closed the channel with a PayException,
        // receive rethrows it here.
        val skuDetails = channel.receive()

        LogUtil.log("zhoulan", "")

        val res =
            (if (skuDetails.first.responseCode == 0) {
                val paramsCreate = BillingFlowParams.newBuilder().setSkuDetails(skuDetails.second!!).build()
                val result = withContext(ExecPresenter.getMainDispatcher()) {
                    billingClient.launchBillingFlow(paramsCreate, activity);
                }
                result
            } else {
                skuDetails.first
            }) to skuDetails.second

        LogUtil.log("zhoulan", "")

        // 7 (item already owned) counts as success, like 0
        if (res.first.responseCode == 7) {
        } else if (res.first.responseCode == 0) {
        } else {
            throw PayPresenter.PayException(res.first.responseCode, res.first.debugMessage)
        }
        LogUtil.log("zhoulan", "${formatResult(res.first)} ${res.second}")

    } finally {
        // Any late listener callback then fails on the closed channel and is swallowed there.
        channel.close(null)
    }

}
