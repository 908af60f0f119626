/*
 * Keeps the user's VIP status and diamond balance, fetched synchronously from the pay center and
 * cached in a single shared instance. Server replies (Res with its Data) are turned into VipInfo
 * by pb2Native, whose equality looks only at the values the app shows. The loaded flag decides
 * whether getVip may reuse the cache. refreshVip and verifyGooglePay post a VipChangeEvent only
 * when the new VipInfo differs from the cached one.
 */
package vchat.common.manager

import com.google.gson.annotations.SerializedName
import com.kevin.core.http.net.IOriginal
import com.kevin.core.http.net.RestClient
import com.kevin.core.utils.LogUtil
import com.kevin.core.utils.ThreadChecker
import org.greenrobot.eventbus.EventBus

class VipManager private constructor() {

    /**
     * Goes false before each request and back to true only after a successful reply, so a failed
     * request leaves the cache marked stale.
     */
    private var loaded = false

    private var cachedVip: VipInfo? = null

    /**
     * remainingDays rounds the gap between expiry and server time up to whole days: 90,000 s gives
     * 1 + 1 = 2, 86,400 s gives 1, and -100 s gives 0.
     */
    class VipInfo(vipLevel: Int, vip_expire_time: Long, serverTime: Long,
                  val gotFreeVip: Boolean, val diamond: Long, val oneDollarDiamonds: Int?) {

        val isVip = vipLevel > 0

        // 剩余天数，不足一天按一天算
        val remainingDays = (vip_expire_time - serverTime) / 86400 + if ((vip_expire_time - serverTime) % 86400 > 0) 1 else 0

        /**
         * Equality uses the derived fields rather than the raw times, so two replies with the same
         * remaining day count compare equal and post no change event.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as VipInfo

            if (gotFreeVip != other.gotFreeVip) return false
            if (diamond != other.diamond) return false
            if (isVip != other.isVip) return false
            if (remainingDays != other.remainingDays) return false
            if (oneDollarDiamonds != other.oneDollarDiamonds) return false

            return true
        }

        override fun hashCode(): Int {
            var result = gotFreeVip.hashCode()
            result = 31 * result + diamond.hashCode()
            result = 31 * result + isVip.hashCode()
            result = 31 * result + remainingDays.hashCode()
            result = 31 * result + (oneDollarDiamonds ?: 0)
            return result
        }
    }

    class Res : IOriginal {

        @SerializedName("data")
        lateinit var data: Data

        @SerializedName("time")
        var time = 0L

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Res) return false

            if (data != other.data) return false
            if (time != other.time) return false

            return true
        }

        override fun hashCode(): Int {
            var result = data.hashCode()
            result = 31 * result + time.hashCode()
            return result
        }

        override fun toString(): String {
            return "Res(data=$data, time=$time)"
        }
    }

    class Data {

        @SerializedName("is_vip")
        var isVip = 0

        @SerializedName("vip_expire_time")
        var vipExpireTime = 0L

        @SerializedName("diamond")
        var diamond = 0L

        @SerializedName("is_enjoy_free_vip")
        var isEnjoyFreeVip: Int? = null

        @SerializedName("one_dollar_diamonds")
        var oneDollarDiamonds: Int? = null

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Data) return false

            if (isVip != other.isVip) return false
            if (vipExpireTime != other.vipExpireTime) return false
            if (diamond != other.diamond) return false
            if (isEnjoyFreeVip != other.isEnjoyFreeVip) return false
            if (oneDollarDiamonds != other.oneDollarDiamonds) return false

            return true
        }

        override fun hashCode(): Int {
            var result = isVip.hashCode()
            result = 31 * result + vipExpireTime.hashCode()
            result = 31 * result + diamond.hashCode()
            result = 31 * result + (isEnjoyFreeVip?.hashCode() ?: 0)
            result = 31 * result + (oneDollarDiamonds?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "Data(is_vip=$isVip, vip_expire_time=$vipExpireTime, diamond=$diamond, is_enjoy_free_vip=$isEnjoyFreeVip, one_dollar_diamonds=$oneDollarDiamonds)"
        }
    }

    /**
     * The VIP level counts only while the expiry is later than the server time, so an expired
     * membership becomes non-VIP whatever is_vip says. A missing free-VIP flag reads as false.
     */
    private val pb2Native: (Res) -> VipInfo = { res ->
        VipInfo(
                if (res.data.vipExpireTime > res.time) res.data.isVip else 0,
                res.data.vipExpireTime,
                res.time,
                (res.data.isEnjoyFreeVip ?: 0) == 1,
                res.data.diamond,
                res.data.oneDollarDiamonds
        )
    }

    /**
     * Each call hits the network; loaded becomes true only when execute() returns without
     * throwing.
     */
    @Synchronized
    private fun fetchVip(): VipInfo {

        loaded = false
        val res = RestClient.builder()
                .setUrl("/matche.paycenter/payCenterApi/getVipAndDiamond")
                .buildSync(Res::class.java)
                .execute()
        loaded = true

        LogUtil.log("janedoe", "$res")

        return pb2Native.invoke(res)
    }

    /**
     * The next getVip call will refetch, and until then the old cachedVip is still kept for change
     * comparison.
     */
    fun invalidate() {
        loaded = false
    }

    /**
     * Any failure, including a failed request, is turned into null.
     */
    fun getVipOrNull(): VipInfo? {
        return try {
            getVip()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 同步调用
     * @return VpiInfo, 不会为null
     * @throws Exception http 请求出错
     */
    @Synchronized
    fun getVip(): VipInfo {

        ThreadChecker.check()

        // The cache is used only when it is both loaded and non-null; otherwise the fresh result
        // is stored before it is returned.
        return (if (loaded && cachedVip != null)
            cachedVip
        else
            fetchVip().also {
                cachedVip = it
            })!!
    }

    /**
     * Refreshes the user info first, then always refetches. cachedVip is replaced and an event
     * posted only when the value changed, with the previous value (possibly null) as old.
     */
    fun refreshVip() {
        UserManager.getInstance().fetchSelfInfo()
        val old = cachedVip
        val vip = fetchVip()
        if (old != vip) {
            cachedVip = vip
            EventBus.getDefault().post(VipChangeEvent(old, vip))
        }
    }

    /**
     * The purchase is verified by the server, and its reply is the same VIP and diamond shape, so
     * it updates the cache exactly like a refresh does.
     */
    fun verifyGooglePay(order_id: String, purchase_data: String, purchase_signature: String) {

        loaded = false
        val res = RestClient.builder()
                .setUrl("/matche.paycenter/payCenterApi/googlePay")
                .addParam("order_id", order_id)
                .addParam("purchase_data", purchase_data)
                .addParam("purchase_signature", purchase_signature)
                .buildSync(Res::class.java)
                .execute()
        loaded = true

        val old = cachedVip
        val vip = pb2Native.invoke(res)

        if (old != vip) {
            cachedVip = vip
            EventBus.getDefault().post(VipChangeEvent(old, vip))
        }
    }

    companion object {
        /**
         * The single shared instance, created on first use under a lock.
         */
        val instance: VipManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { VipManager() }
    }
}
