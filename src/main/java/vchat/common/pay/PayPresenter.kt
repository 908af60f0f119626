/*
 * Drives Google Play in-app and subscription purchases for the pay screen and reports each outcome
 * to the view and to a feedback endpoint. pay records a single pending PayObj and starts the
 * billing flow. The outcome then arrives in onPurchasesUpdated, which either fails the payment or
 * calls consumePendingPurchase. That path runs consumeSync, which finds the purchase, has the
 * server verify it, and then acknowledges or consumes it. The shared payObj field acts as the
 * in-progress lock: every terminal path clears it before notifying the view. Failure reports carry
 * device diagnostics built from ExtraData and a lazily built Config.
 */
package vchat.common.pay

import android.app.Activity
import android.content.pm.PackageManager
import android.view.View
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.google.gson.annotations.SerializedName
import com.brinotia.deercommon.bean.base.BaseResponse
import com.kevin.core.app.KlCore
import com.kevin.core.http.net.RestClient
import com.kevin.core.http.net.exception.RestException
import com.kevin.core.utils.GsonUtil
import com.kevin.core.utils.LogUtil
import com.kevin.core.utils.MD5
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import vchat.common.R
import vchat.common.analytics.Analytics
import vchat.common.entity.ProductInfo
import vchat.common.manager.VipManager
import vchat.common.mvp.ExecPresenter
import vchat.common.mvp.LocaleException
import vchat.common.util.DeviceInfoUtil
import vchat.common.widget.ToastUtils
import vchat.common.widget.dialog.DialogBtnListener
import vchat.common.widget.dialog.TipsDialog
import java.util.Arrays
import java.util.WeakHashMap

/**
 * Presenter that also receives purchase results from billingClient, which is built with this
 * instance as its listener.
 */
class PayPresenter :
    GooglePayContract.Presenter(),
    PurchasesUpdatedListener {

    /**
     * The one payment in progress, or null when idle; pay refuses to start while it is set, and
     * each success or failure path sets it back to null before telling the view.
     */
    internal var payObj: PayObj? = null
    /**
     * Built once per presenter with pending purchases enabled; purchase updates come back to
     * onPurchasesUpdated.
     */
    internal val billingClient =
        BillingClient
            .newBuilder(KlCore.getApplicationContext())
            .enablePendingPurchases()
            .setListener(this)
            .build()

    /**
     * Serializes getOpenBillingClient so concurrent callers never start two connections at once.
     */
    private val billingMutex = Mutex()

    /**
     * Starts connecting as soon as the presenter exists, so a later getOpenBillingClient usually
     * finds the client ready.
     */
    init {
        if (!billingClient.isReady) {
            // Init GoogleBillingClient at the earliest opportunity
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    // The package versions are collected once setup finishes, whatever its
                    // response code.
                    extraDataList = getPlayServicePackages()
                }

                override fun onBillingServiceDisconnected() {
                }
            })
        }
    }

    /**
     * Versions of the Play packages, attached to every FailRes; it stays empty until the first
     * setup callback, so earlier reports carry no package data.
     */
    internal var extraDataList: List<ExtraData> = emptyList()


    /**
     * Kotlin's default lazy is synchronized, so one Config is built on first use and shared by
     * every later report.
     */
    private val configLazy = lazy {
        Config()
    }

    /**
     * Versions of the Google Play packages that billing depends on
     */
    internal fun getPlayServicePackages(): List<ExtraData> {
        // A package that is not installed still gets an entry, with version code -1 and an empty
        // name (see buildExtraData), so the list always holds these four entries in this order.
        val list = ArrayList<ExtraData>()
        list.add(buildExtraData("com.android.vending"))
        list.add(buildExtraData("com.google.android.gms"))
        list.add(buildExtraData("com.google.android.gsf"))
        list.add(buildExtraData("com.google.android.gsf.login"))
        return list
    }

    /**
     * Finishes the pending payment with an open client; if a step throws, the user is offered a
     * retry dialog.
     */
    private fun consumePendingPurchase() {
        // Without a pending payment there is nothing to finish, so the call is a no-op.
        val pending = payObj ?: return
        exec(true, object : ExecPresenter.CoroutineScopeExcetionListener {
            override fun onException(
                source: Exception,
                error: LocaleException
            ) {

                LogUtil.error(TAG, "catch", source)
                val builder = TipsDialog.newBuilder()
                builder.setTitleRes(R.string.pay_error_title)
                builder.setContentRes(R.string.pay_error_summary)
                builder.setOkTextRes(R.string.pay_error_retry)
                builder.setOkListener(object : DialogBtnListener<TipsDialog> {
                    override fun onClick(t: TipsDialog, v: View?): Boolean {
                        // Retry runs the whole consume path again, including reconnecting and
                        // querying the purchase.
                        consumePendingPurchase()
                        return false
                    }
                })
                val dialog = builder
                    .create(
                        context2
                    )
                // Cancelling the dialog gives up: the pending payment is failed with code -102 and
                // the exception message.
                dialog.setOnCancelListener {
                    val pending = payObj
                    if (pending != null) {
                        payObj = null
                        val res = "user cancel for error consume " + source.localizedMessage
                        view?.showPayFailed(
                            pending.olderId,
                            -102,
                            res,
                            FailRes(-102, res, extraDataList, loadConfig())
                        )
                    }
                }
                dialog.show()

            }
        }) {
            // A null client (the service disconnected during setup) ends the block without
            // consuming and without clearing payObj.
            getOpenBillingClient()?.let { consumeSync(it, pending) }
        }
    }

    /**
     * implements from PurchasesUpdatedListener
     */
    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        list: MutableList<Purchase>?
    ) {
        LogUtil.debug(TAG, "" + list.toString())
        // Only an OK code with a non-null list counts as success; an OK code with a null list
        // falls to the last branch and is reported as a failure.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && null != list) {

            for (purchase in list) {
                LogUtil.debug(TAG, "purchase:$purchase")
            }
            consumePendingPurchase()
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // User cancel fails the pending payment with the billing code and message, but is not
            // sent to analytics.
            LogUtil.debug(TAG, "取消")
            val pending = payObj
            if (pending != null) {
                payObj = null
                view?.showPayFailed(
                    pending.olderId,
                    billingResult.responseCode,
                    billingResult.debugMessage ?: "", FailRes(
                        billingResult.responseCode,
                        billingResult.debugMessage ?: "", extraDataList, loadConfig()
                    )
                )
            }
        } else {
            // An item already owned is treated like a purchase: it is looked up and verified, so
            // the blocking purchase gets consumed or acknowledged.
            if (billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                consumePendingPurchase()
            } else {
                // Any other code is sent to analytics with its message, code and list size before
                // the view is told.
                val pending = payObj
                if (pending != null) {
                    payObj = null
                    Analytics.instance
                        .reportThrowable(RuntimeException("${billingResult.debugMessage} ${billingResult.responseCode} ${list?.size}"))

                    view?.showPayFailed(
                        pending.olderId,
                        billingResult.responseCode,
                        billingResult.debugMessage ?: "", FailRes(
                            billingResult.responseCode,
                            billingResult.debugMessage ?: "", extraDataList, loadConfig()
                        )
                    )
                }
            }
            LogUtil.debug(
                TAG,
                billingResult.responseCode.toString() + " " + billingResult.debugMessage + " " + extraDataList
            )
        }
    }

    /**
     * Joins the code and message with no separator, e.g. code 0 with an empty message gives "0";
     * null gives "null".
     */
    internal fun formatResult(result: BillingResult?): String {
        return if (result == null) "null" else "${result.responseCode}${result.debugMessage}"
    }

    /**
     * Returns the connected client, reconnecting when needed; returns null if the service
     * disconnects during setup and throws PayException for any setup code other than OK.
     */
    internal suspend fun getOpenBillingClient(): BillingClient? {
        billingMutex.lock()
        try {
            if (billingClient.isReady) {
                return billingClient
            } else {

                // A conflated channel keeps only the latest value, so offer from the listener
                // never blocks and a late disconnect just replaces an unread result.
                val result = Channel<BillingResult?>(Channel.CONFLATED)
                try {
                    // The connection is started on the main dispatcher, and the answer is then
                    // awaited on the caller's context.
                    withContext(ExecPresenter.getMainDispatcher()) {
                        billingClient.startConnection(object : BillingClientStateListener {
                            override fun onBillingSetupFinished(billingResult: BillingResult) {
                                result.offer(billingResult)
                            }

                            override fun onBillingServiceDisconnected() {
                                result.offer(null)
                            }
                        })
                    }

                    // A null value means onBillingServiceDisconnected came first.
                    val res = result.receive() ?: return null
                    if (res.responseCode == BillingClient.BillingResponseCode.OK) {
                        return billingClient
                    }
                    // 错误处理
                    throw PayException(res.responseCode, res.debugMessage ?: "")
                } finally {
                    // Closing the channel makes any later callback's offer return false instead of
                    // queueing a value.
                    result.close()
                }
            }
        } finally {
            billingMutex.unlock()
        }
    }

    override fun setView(view: GooglePayContract.View?) {
        LogUtil.debug(TAG, "")
        super.setView(view)
    }

    override fun detachView() {
        super.detachView()
        LogUtil.debug(TAG, "")
        // Ending the connection makes isReady false, so a later getOpenBillingClient would start a
        // new one.
        billingClient.endConnection()
    }

    /**
     * Sends a failure report for the order; showLoading runs on the main thread only after the
     * upload returns, and any exception hides the loading view.
     */
    override fun handleFailure(orderId: String, result: FailRes) {
        exec(false, object : ExecPresenter.DefaultCoroutineScopeExcetionListener() {
            override fun onException(
                source: Exception,
                error: LocaleException
            ) {
                super.onException(source, error)
                view?.hideLoading()
            }
        }) {
            uploadFeedback(orderId, result)
            withContext(ExecPresenter.getMainDispatcher()) {
                view?.showLoading()
            }
        }

    }

    /**
     * Posts a FailRes as Gson JSON under "content" with the order id and fixed back_type 1 and
     * cate_id 46; callers run it inside exec blocks and catch or forward its exceptions.
     */
    fun uploadFeedback(orderId: String, content: FailRes) {
        val params: MutableMap<String, Any> = WeakHashMap()
        val json =
            GsonUtil.toJson(content)
        params["content"] = (json)
        params["back_type"] = 1
        params["order_id"] = orderId
        params["cate_id"] = 46
        RestClient
            .builder()
            .apply {
                setUrl("/matche/feedback/feedbackApi/FeedAdd")
                setParams(params)
            }.buildSync(
                BaseResponse::class.java
            ).execute()
    }

    /**
     * Same flow as handleFailure, but the report is a fixed code 1 with the localized "canceled"
     * text.
     */
    override fun consumeOrder(orderId: String) {
        exec(false, object : ExecPresenter.DefaultCoroutineScopeExcetionListener() {
            override fun onException(
                source: Exception,
                error: LocaleException
            ) {
                super.onException(source, error)
                view?.hideLoading()
            }
        }) {
            uploadFeedback(
                orderId,
                FailRes(1, KlCore.getApplicationContext().getString(R.string.canceled), extraDataList, loadConfig())
            )
            withContext(ExecPresenter.getMainDispatcher()) {
                view?.showLoading()
            }
        }

    }

    /**
     * Actively query the purchase information
     */
    private fun queryPurchase(
        client: BillingClient,
        dest: PayObj
    ): Purchase? {
        // Type 0 maps to one-time products and type 1 to subscriptions; any other type finds no
        // purchase.
        val skuType = when (dest.type) {
            0 -> BillingClient.SkuType.INAPP
            1 -> BillingClient.SkuType.SUBS
            else -> {
                return null
            }
        }
        val result = client.queryPurchases(skuType)
        val list = result.purchasesList
        LogUtil.debug(
            TAG,
            "$dest ${list?.size}"
        )
        if (null != list) {
            for (purchaseTemp in list) {
                if (dest.type == 1) {
                    LogUtil.debug(
                        TAG, purchaseTemp.skus.toString() + " " + purchaseTemp
                            .purchaseState + " " + purchaseTemp.isAcknowledged
                    )
                }
                // The first cached purchase whose sku list contains the requested sku is returned,
                // even if the list also holds other skus.
                if (purchaseTemp.skus.contains(dest.skuId)) {
                    return purchaseTemp
                }
            }
        }
        return null
    }

    /**
     * Verifies a found purchase with the server, then acknowledges a subscription or consumes a
     * one-time product, and tells the view about success once the billing listener answers.
     */
    internal suspend fun consumeSync(
        client: BillingClient,
        obj: PayObj
    ) {
        LogUtil.debug(TAG, "consumeSync $obj")
        // Actively query the purchase information
        val purchase = queryPurchase(client, obj)
        // With no matching purchase the method returns without touching payObj or the view.
        if (purchase == null) {
            LogUtil.debug(
                TAG,
                "finish"
            )
            return
        }
        LogUtil.debug(TAG, "p $purchase")
        // Rendezvous channel: the acknowledge or consume listener hands each BillingResult
        // straight to the loop below.
        val result = Channel<BillingResult>(0)
        try {
            var error: LocaleException? = null
            try {
                // Only RestException is turned into a LocaleException here; any other exception
                // from verification leaves the method uncaught.
                VipManager.instance.verifyGooglePay(obj.olderId, purchase.originalJson, purchase.signature)
            } catch (e: RestException) {
                error = LocaleException(e)
            }
            if (error == null) {
                // After server verification a code-0 report is sent; its failure is only logged,
                // so the purchase is still acknowledged or consumed.
                try {
                    uploadFeedback(obj.olderId, FailRes(0, "", extraDataList, loadConfig()))
                } catch (t: Throwable) {
                    LogUtil.error(
                        TAG, "catch", t
                    )
                }
                if (obj.type == 1) {
                    LogUtil.debug(
                        TAG,
                        "开始核销SUBS" + (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged)
                    )
                    // A subscription that is not in the PURCHASED state, or is already
                    // acknowledged, needs no acknowledge call; the payment ends through
                    // showMessage instead of showPurchaseSuccess.
                    if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED || purchase.isAcknowledged) {
                        payObj?.let { pending ->
                            payObj = null
                            withContext(ExecPresenter.getMainDispatcher()) {
                                view?.showMessage(pending.olderId)
                            }
                        }
                        return
                    }
                    val acknowledgePurchaseParams =
                        AcknowledgePurchaseParams
                            .newBuilder()
                            .setPurchaseToken(purchase.purchaseToken)
                            .build()
                    // Acknowledging keeps the subscription; the listener receives the channel,
                    // this presenter, the payment and the client.
                    client.acknowledgePurchase(
                        acknowledgePurchaseParams,
                        ConsumeSyncAcknowledgeListener(result, this, obj, client)
                    )
                } else if (obj.type == 0) {
                    // One-time products are consumed instead of acknowledged.
                    LogUtil.debug(TAG, "开始核销InApp")
                    // 另外必须调用该方法，否则会影响后续的交易
                    client.consumeAsync(
                        ConsumeParams
                            .newBuilder()
                            .setPurchaseToken(purchase.purchaseToken)
                            .build()
                        , ConsumeSyncResponseListener(result, this, obj, client)
                    )
                }
                LogUtil.debug(
                    TAG,
                    "开始监听"
                )
            } else {
                // Verification code 6020 fails the payment quietly through the view; every other
                // server error is rethrown to the caller's exception listener.
                if (error.code == 6020) {
                    payObj?.let { pending ->
                        payObj = null
                        withContext(ExecPresenter.getMainDispatcher()) {
                            view?.showPayFailed(
                                pending.olderId,
                                error.code,
                                error.message ?: "",
                                FailRes(error.code, error.message ?: "", extraDataList, loadConfig())
                            )
                        }
                    }
                    return
                } else {
                    throw error
                }
            }
            // The loop handles each result the listener sends and ends only when the channel is
            // closed; success is shown only if a payment is still pending, and payObj is cleared
            // on the main thread.
            for (each in result) {
                LogUtil.debug(TAG, "核销完毕" + formatResult(each))
                payObj?.let { pending ->
                    withContext(ExecPresenter.getMainDispatcher()) {
                        payObj = null
                        view?.showPurchaseSuccess(pending.olderId)
                    }
                }
            }
        } finally {
            result.close()
        }
        LogUtil.debug(
            TAG,
            "finish"
        )

    }

    /**
     * Starts a purchase of skuId for order olderId; i selects the product type as in queryPurchase
     * (0 one-time, 1 subscription).
     */
    override fun pay(skuId: String, olderId: String, i: Int, activity: Activity) {
        LogUtil.debug(
            TAG,
            skuId + " " + olderId + i + " "
        )
        // A second pay while one is pending is refused with a toast, and the pending payment is
        // sent to analytics together with the current time.
        val pending = payObj
        if (pending != null) {
            Analytics.instance
                .reportThrowable(RuntimeException("$pending ${System.currentTimeMillis()}"))
            ToastUtils.show(R.string.pay_service_block)
            return
        }
        // The pending payment is recorded before the flow starts, so onPurchasesUpdated and
        // consumeSync can find it.
        payObj = PayObj(skuId, olderId, type = i)
        exec(true, object : ExecPresenter.CoroutineScopeExcetionListener {
            override fun onException(
                source: Exception,
                error: LocaleException
            ) {
                // Errors after the payment already ended (payObj cleared) are ignored.
                val pending = payObj ?: return
                payObj = null
                // Only PayException carries a billing code. Any other exception ends the payment
                // through showMessage.
                if (source is PayException) {
                    LogUtil.error(
                        TAG,
                        "${source.code} ${source.debugMessage}",
                        source
                    )
                    view?.showPayFailed(
                        pending.olderId,
                        source.code,
                        source.debugMessage ?: "",
                        FailRes(
                            source.code,
                            source.debugMessage ?: "", extraDataList, loadConfig()
                        )
                    )
                } else {
                    view?.showMessage(pending.olderId)
                }

            }
        }) {
            // 根据SkuType可以判断是订阅类型还是一般商品
            launchTypeBillingFlow(skuId, i, activity)
            LogUtil.debug(
                TAG,
                "开始拉起支付sdk界面"
            )
        }
    }

    /**
     * Delegates to CreateOrderAndPayLambda, passing this presenter, the product, the type and the
     * activity along with the coroutine scope and exec's argument.
     */
    override fun pay(productInfo: ProductInfo, i: Int, activity: Activity) {
        exec(
            false,
            ExecPresenter.DefaultCoroutineScopeExcetionListener()
        ) {
            CreateOrderAndPayLambda(this@PayPresenter, productInfo, i, activity)(this, it)

        }
    }

    /**
     * First call builds the Config, which reads the package manager, the signatures and the IP.
     */
    internal fun loadConfig(): Config {
        return configLazy.value
    }

    /**
     * One payment: sku, order id (olderId), product type as in queryPurchase, and creation time,
     * which shows up in the toString sent to analytics.
     */
    data class PayObj(
        val skuId: String,
        val olderId: String,
        val type: Int = 0,
        val createTime: Long = System.currentTimeMillis(),
    )

    /**
     * Failure report body serialized by Gson with the keys code, msg, packages and config.
     */
    data class FailRes(
        @SerializedName("code")
        val code: Int,
        @SerializedName("msg")
        val message: String,
        @SerializedName("packages")
        val packages: List<ExtraData>,
        @SerializedName("config")
        val config: Config
    )


    /**
     * Package name and version of one installed package; equality and hashing use all three
     * fields.
     */
    class ExtraData(
        @SerializedName("pname")
        val packageName: String,
        @SerializedName("vname")
        val versionName: String,
        @SerializedName("vcode")
        val versionCode: Int,
    ) {
        override fun equals(other: Any?): Boolean {
            return this === other ||
                    (other is ExtraData && packageName == other.packageName && versionName == other.versionName && versionCode == other.versionCode)
        }

        /**
         * Standard 31-multiplier combination of the same three fields equals compares, so equal
         * values hash alike.
         */
        override fun hashCode(): Int {
            var result = packageName.hashCode()
            result = 31 * result + versionName.hashCode()
            result = 31 * result + versionCode
            return result
        }

        override fun toString(): String {
            return "ExtraData(packageName=$packageName, vname=$versionName, vcode=$versionCode)"
        }

    }

    /**
     * Snapshot of this app's package data, billing permission state, signature hashes and IP,
     * taken once when the instance is built.
     */
    class Config {
        @SerializedName("package")
        val packageData: ExtraData = buildExtraData(KlCore.getApplicationContext().getPackageName())

        /**
         * Null when reading the permission state throws; otherwise holds one or two values, as
         * described in getPermissionState.
         */
        @SerializedName("permission")
        val permissions: IntArray? = getPermissionState()

        @SerializedName("sign")
        val signatures: List<String> = getSignatures()

        @SerializedName("ip")
        val ip = DeviceInfoUtil.getIp()

        override fun toString(): String {
            return "Config(packages=$packageData, permission=${
                Arrays.toString(
                    permissions
                )
            }, sign=$signatures, ip='$ip')"
        }
    }


    fun release() {
    }

    internal class PayException(
        val code: Int,
        val debugMessage: String?,
    ) : RuntimeException()

    companion object {
        private const val TAG = "PayPresenter"

        /**
         * MD5 of each signature string's bytes, in the order DeviceInfoUtil returns them; a null
         * hash adds "unknown", and an exception adds "unknown" plus its message, so each signature
         * yields exactly one entry and a null list gives an empty one.
         */
        private fun getSignatures(): List<String> {
            val signList = DeviceInfoUtil.getSignatures(KlCore.getApplicationContext())
            val signs = ArrayList<String>()
            if (signList != null) {
                for (sign in signList) {
                    try {
                        val md5 =
                            MD5.encode(sign.toByteArray())
                        if (md5 != null) {
                            signs.add(md5)
                        } else {
                            signs.add("unknown")
                        }
                    } catch (e: Exception) {
                        LogUtil.error(
                            TAG,
                            "catch", e
                        )
                        signs.add("unknown" + (e.message ?: ""))
                    }

                }
            }
            return signs
        }

        /**
         * A lookup that throws leaves version code -1 and an empty name; if only the name read
         * fails, the real code is kept with an empty name.
         */
        private fun buildExtraData(pname: String): ExtraData {
            var versionCode = -1
            var versionName: String
            try {
                val pm = KlCore.getApplicationContext().getPackageManager()
                val packageInfo = pm.getPackageInfo(
                    pname,
                    16384
                )
                versionCode = packageInfo.versionCode
                versionName = packageInfo.versionName
            } catch (e: Throwable) {
                versionName = ""
            }
            return ExtraData(pname, versionName, versionCode)
        }

        /**
         * Returns the checkPermission result for the billing permission, followed by that
         * permission's manifest request flag when the app requests it; any exception, including a
         * package with no requested permissions, gives null.
         */
        private fun getPermissionState(): IntArray? {
            try {
                val packageName = KlCore.getApplicationContext().getPackageName()
                val pm = KlCore.getApplicationContext().getPackageManager()
                val packageInfo = pm.getPackageInfo(
                    packageName,
                    PackageManager.GET_PERMISSIONS
                )
                // The loop covers only indexes present in both arrays, so a length mismatch cannot
                // overrun either.
                val length = Math.min(
                    packageInfo.requestedPermissions.size,
                    packageInfo.requestedPermissionsFlags.size
                )
                // PackageManager returns PERMISSION_GRANTED or PERMISSION_DENIED for this app and
                // the billing permission.
                val permissionState =
                    pm.checkPermission(
                        "com.android.vending.BILLING",
                        packageName
                    )
                var vendingPermissionFlag: Int? = null
                for (i in 0 until length) {
                    val permission = packageInfo.requestedPermissions[i]
                    val permissionFlag = packageInfo.requestedPermissionsFlags[i]
                    if ("com.android.vending.BILLING" == permission) {
                        vendingPermissionFlag = packageInfo.requestedPermissionsFlags[i]
                        break
                    }
                    LogUtil.debug(
                        TAG,
                        "$permission:$permissionFlag"
                    )
                }
                // For example, granted and found gives two values, [PERMISSION_GRANTED, flag]; not
                // requested gives only [result].
                return if (vendingPermissionFlag != null) {
                    intArrayOf(permissionState, vendingPermissionFlag)
                } else {
                    intArrayOf(permissionState)

                }
            } catch (e: Throwable) {
                LogUtil.error(TAG, "", e)
                return null
            }
        }

    }

}
