/*
 * Singleton analytics hub that turns activity lifecycle calls and UI actions into tracker event
 * requests, and reports failures to Crashlytics. Page show and leave calls keep an ordered set of
 * Page entries matched by activity identity. The last entry names the current page, and the whole
 * set, joined with slashes, forms the path sent with page events. Every event starts from
 * newEventRequest, gets its fields set, and then goes through sendRequest, which adds the server
 * time and submits it. Every non-page event is also sent to Umeng. setLastEventTime and logout
 * share the userId field, which gates isEnabled and is copied into ad event parameters.
 */
package vchat.common.analytics

import android.app.Activity
import com.crashlytics.android.Crashlytics
import com.jifen.platform.datatracker.DataTracker
import com.kevin.core.app.KlCore
import com.kevin.core.http.net.ServerTimeManager
import com.kevin.core.utils.LogUtil
import com.umeng.analytics.MobclickAgent
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory
import vchat.common.ad.AdManager
import vchat.common.helper.config.ConfigServiceHandler
import vchat.common.manager.UserManager
import vchat.common.manager.VipManager
import vchat.common.mvp.IExec
import vchat.common.mvp.ISingleTask
import vchat.common.mvp.LocaleException
import vchat.common.mvp.subscribe
import vchat.common.util.DeviceInfoUtil

class Analytics private constructor() : IAnalytics, ISingleTask {

    companion object {
        /**
         * Created on first access to instance under a lock, so concurrent first callers get the
         * same object.
         */
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED){ Analytics() }
        @JvmStatic val instance by instanceLazy

        /**
         * The Retrofit service is built only when postJson first needs it. Because of the scalars
         * converter, String bodies go out as they are and String responses come back unparsed.
         */
        private val serviceLazy = lazy {
            val okLogInterceptor = HttpLoggingInterceptor()
            val httpClient = OkHttpClient.Builder()
            httpClient.addInterceptor(okLogInterceptor)
            val retrofit = Retrofit.Builder()
                    .baseUrl("https://tracker.example/")
                    .client(httpClient.build())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .build()
            retrofit.create(IAnalyticsService::class.java)
        }
        private val service by serviceLazy

        /**
         * Runs once, when the companion is first initialized, so this registration with a
         * DataTrackerProvider happens before instance is first handed out.
         */
        init {
            DataTracker.a(KlCore.context, DataTrackerProvider())
        }
    }

    /**
     * Identifies a page by its activity's hashCode, not by name. Two Pages for the same activity
     * are therefore equal even if their names differ, which lets recordPageLeave remove the entry
     * that recordPageShow added.
     */
    class Page(activity: Activity, name: String) {
         private val activityHash = activity.hashCode()
         /**
          * An empty name, as passed when the activity has no IPage annotation, falls back to the
          * activity's short class name, for example "ui.ChatActivity" becomes "ChatActivity".
          */
         val name = if (name.isNotEmpty()) name else activity.resolvePageName()
         override fun equals(other: Any?): Boolean {
             if (this === other) return true
             if (other == null) return false
             return if (Page::class.java != other.javaClass){
                 false
             }else {
                 activityHash == other.hashCode()
             }
         }

         override fun hashCode(): Int = activityHash

         // Last segment of the local class name, or the whole name if it cannot be split
         private fun Activity.resolvePageName(): String{
             val fullName = this.localClassName
             val split = fullName.split(".")
             return if (split.size <= 0) this.localClassName else split[split.size - 1]
         }
     }
    
    private var userId = 0L
    /**
     * Insertion-ordered and duplicate-free. Showing an activity that is already present leaves its
     * position unchanged instead of moving it to the end.
     */
    private val pageStack = LinkedHashSet<Page>()
    private val currentPageName
        get() = pageStack.lastOrNull()?.name

    /**
     * Joins page names in insertion order, for example entries Main then Chat give "Main/Chat". An
     * empty set gives "".
     */
    val pagePath : String
        get(){
            with(StringBuilder()){
                var i = 0
                pageStack.forEach {
                    append(it.name)
                    // Only names before the last one get a trailing separator, so the path never
                    // ends with "/".
                    if (i < pageStack.size - 1) append("/")
                    i++
                }
                return toString()
            }
        }

    private val pageNameOrUnknown
        get() = pageStack.lastOrNull()?.name ?: "Unknown"

    /**
     * True only after setLastEventTime has stored a positive value and logout has not reset it.
     */
    override fun isEnabled(): Boolean = userId > 0

    private fun sendRequest(request: DataTracker.InnoDataTrackerRequest, params: HashMap<String, String>? = null){
        val realParams = HashMap<String, Any>()
        if (null != params){
            realParams.putAll(params)
        }
        // Written after the caller's parameters, so it overrides any caller key with the same
        // name.
        realParams["event_server_time"] = ServerTimeManager.getInstance().serverTime
        request.a(realParams)
        request.d()
    }

    /**
     * 进入页面
     */
    private fun recordPageShow(activity: Activity?, params: HashMap<String, String>?){
        if (null == activity) return
        val page = Page(activity, activity.javaClass.getAnnotation(IPage::class.java)?.name ?: "")
        // Read before the new page is added, so it is the page the user came from. It is null when
        // the stack is empty.
        val refPage = currentPageName
        pageStack.add(page)
        val request = this.newEventRequest()
        request.d(page.name)
        refPage?.apply { request.f(refPage) }
        // Built after the add, so the path ends with the page being shown. Caller params are
        // merged afterwards and can replace "path".
        val realParams = hashMapOf<String, String>("path" to pagePath)
        if(null != params) realParams.putAll(params)
        request.c()
        sendRequest(request, realParams)
        LogUtil.d("jdoe", "${activity.localClassName} ${activity.hashCode()} ${pagePath}")
    }

    /**
     * 离开页面
     */
    private fun recordPageLeave(activity: Activity?){
        if (null == activity) return
        val page = Page(activity, activity.javaClass.getAnnotation(IPage::class.java)?.name ?: "")
        // Removed before the path is computed, so the reported path no longer contains the page
        // being left.
        pageStack.remove(page)
        val request = newEventRequest()
        request.d(page.name)
        request.b()
        sendRequest(request, hashMapOf<String, String>("path" to pagePath))
        LogUtil.d("jdoe", "${activity.localClassName} ${activity.hashCode()} ${pagePath}")
    }

    fun trackPageHide(activity: Activity?){
        if (null != activity) {
            // Activities annotated with ignoreAuto are skipped by these automatic hooks. They can
            // be reported through trackPageLeave and trackPageShowWithParams, which skip this
            // check. A null activity passes through and is dropped in recordPageLeave.
            if (activity.javaClass.getAnnotation(IPage::class.java)?.ignoreAuto ?: false) return
        }
        recordPageLeave(activity)
    }

    fun trackPageLeave(activity: Activity?) = recordPageLeave(activity)

    fun trackPageShow(activity: Activity?){
        if (null != activity) {
            if (activity.javaClass.getAnnotation(IPage::class.java)?.ignoreAuto ?: false) return
        }
        recordPageShow(activity, null)
    }

    fun trackPageShowWithParams(activity: Activity?, params: HashMap<String, String>?) = recordPageShow(activity, params)

    private fun newEventRequest(): DataTracker.InnoDataTrackerRequest{
        val request = DataTracker.i()
        request.e("android").c("data_tracker")
        return request
    }

    /**
     * 点击事件
     * @param eventCode 事件名称
     * @param params 参数
     */
    fun trackClickEvent(eventCode: String, page: String? = null, params: HashMap<String, String>?){
        val request = this.newEventRequest()
        // Without an explicit page, the event is attributed to the top of the page stack, or to
        // "Unknown" when no page is showing.
        request.d(page ?: pageNameOrUnknown)
        request.a("click")
        request.b(eventCode)
        this.sendRequest(request, params)

        // Failures in the Umeng call are reported to Crashlytics and not thrown, so a tracking
        // error cannot break the caller's click handling.
        try { MobclickAgent.onEvent(KlCore.context, eventCode, params) }
        catch (e: Exception){
            this.reportThrowable(e)
        }
    }

    fun trackEventWithParams(eventCode: String, params: HashMap<String, String>?){
        this.trackClickEvent(eventCode, null, params)
    }

    fun trackEvent(eventCode: String){
        this.trackClickEvent(eventCode, null, null)
    }

    /**
     * 展示事件
     * @param eventCode 事件名称
     * @param params 参数
     */
    fun trackShowEvent(eventCode: String, params: HashMap<String, String>?){
        this.trackEventWithAction(eventCode, "show", params)
    }

    fun trackShowEventSimple(eventCode: String){
        this.trackShowEvent(eventCode, null)
    }

    fun trackReceiveEvent(eventCode: String, params: HashMap<String, String>?){
        val request = this.newEventRequest()
        request.d(this.pageNameOrUnknown)
        request.a("receive")
        request.b(eventCode)
        this.sendRequest(request, params)

        try { MobclickAgent.onEvent(KlCore.context, eventCode, params) }
        catch (e: Exception){
            this.reportThrowable(e)
        }
    }

    fun trackSnapEvent(eventCode: String, params: HashMap<String, String>?){
        val request = this.newEventRequest()
        request.d(this.pageNameOrUnknown)
        request.a("snap")
        request.b(eventCode)
        this.sendRequest(request, params)

        try { MobclickAgent.onEvent(KlCore.context, eventCode, params) }
        catch (e: Exception){
            this.reportThrowable(e)
        }
    }

    /**
     * 上报事件
     */
    fun trackEventWithAction(eventNo: String, action: String, params: Map<String, String>?){
        // Copies the read-only Map into the HashMap that sendRequest and the Umeng call accept. A
        // null params value yields an empty map.
        val mapParams = HashMap<String, String>()
        if (null != params) mapParams.putAll(params)
        val request = this.newEventRequest()
        request.b(eventNo)
        request.d(this.pageNameOrUnknown).a(action)
        this.sendRequest(request, mapParams)

        try { MobclickAgent.onEvent(KlCore.context, eventNo, mapParams) }
        catch (e: Exception){
            this.reportThrowable(e)
        }
    }

    fun trackAdFinish(adid: Int, adKey: String?, type: String){
        // adKey.toString() on null gives the text "null", so a missing key is sent as "null".
        // userId is 0 when nobody is logged in.
        val params = hashMapOf<String, String>("id" to adid.toString(), "key" to adKey.toString(), "type" to type.toString(), "uid" to userId.toString())
        this.trackEventWithAction("Ad_finish", "ad", params)
    }

    fun trackAdClick(id: Int, adKey: String, type: String){
        val params = hashMapOf<String, String>("id" to id.toString(), "key" to adKey.toString(), "type" to type.toString(), "uid" to userId.toString())
        this.trackEventWithAction("Ad_Click", "ad", params)
    }

    fun trackAdImpression(id: Int, adKey: String, type: String){
        val params = hashMapOf<String, String>("id" to id.toString(), "key" to adKey.toString(), "type" to type.toString(), "uid" to userId.toString())
        this.trackEventWithAction("Ad_Impression", "ad", params)
    }

    fun trackAdPlatformRequest(id: Int, adKey: String, type: String){
        val params = hashMapOf<String, String>("id" to id.toString(), "key" to adKey.toString(), "type" to type.toString(), "uid" to userId.toString())
        this.trackEventWithAction("ad_platform_request", "ad", params)
    }

    fun trackAdAppRequest(id: Int, adKey: String?, type: String?){
        val params = hashMapOf<String, String>("id" to id.toString(), "key" to adKey.toString(), "type" to type.toString(), "uid" to userId.toString())
        this.trackEventWithAction("ad_app_request", "ad", params)
    }

    fun trackAdLoadTimeout(id: Int, adKey: String?, type: String){
        val params = hashMapOf<String, String>("id" to id.toString(), "key" to adKey.toString(), "type" to type.toString(), "uid" to userId.toString())
        this.trackEventWithAction("Ad_load_timeout", "ad", params)
    }

    fun trackAdPlatformRequestFail(id: Int, adKey: String, failReason: Int, failMessage: String?, type: String){
        // A null failMessage is sent as an empty string, while a null key still becomes "null".
        // For example, failReason 3 is sent as "3".
        val params = hashMapOf<String, String>("id" to id.toString(), "key" to adKey.toString(), "fail_reason" to failReason.toString(), "fail_message" to (failMessage ?: ""), "type" to type.toString(), "uid" to userId.toString())
        this.trackEventWithAction("ad_platform_request_fail", "ad", params)
    }

    fun trackAppRequestFail(appId: Int, adKey: String?, failReason: Int, failMessage: String?, type: String?){
        val params = hashMapOf<String, String>("id" to appId.toString(), "key" to adKey.toString(), "fail_reason" to failReason.toString(), "fail_message" to (failMessage ?: ""), "type" to type.toString(), "uid" to userId.toString())
        this.trackEventWithAction("ad_app_request_fail", "ad", params)
    }

    /**
     * The value passed in is stored as userId. Only the first call while userId is 0 takes effect,
     * so repeats are ignored until logout clears it. It then refreshes user info, secondary config
     * and ads, and tags Umeng and Crashlytics with the same value.
     */
    override fun setLastEventTime(time: Long) {
        if (userId != 0L){
            return
        }
        userId = time
        LogUtil.setUid(userId)
        UserManager.getInstance().refreshUserInfoAsync()
        ConfigServiceHandler.initSecondaryConfig(KlCore.context)
        AdManager.getInstance().fetchAds()
        AdManager.getInstance().fetchNewAds()
        subscribe(object : IExec<Long?> {
            override fun execute(): Long? {
                LogUtil.d("jdoe", "")
                // Exceptions from the SDK calls are caught here and reported, so only errors
                // raised by subscribe itself reach onError.
                try {
                    MobclickAgent.onProfileSignIn(time.toString())
                    Crashlytics.setUserIdentifier(time.toString())
                } catch (e: Exception) {
                    reportThrowable(e)
                }
                return null
            }

            override fun onError(error: LocaleException) {
                reportThrowable(error)
            }

            override fun onSuccess(result: Long?) {
            }
        }, Analytics::class.java)
        LogUtil.d("jdoe", "login <$userId> ${DeviceInfoUtil.getDeviceCode(KlCore.context)}")
    }

    fun logout() {
        val uid = userId
        // Cleared before the check, so a second logout finds 0 and returns without touching VIP
        // state or the SDKs.
        userId = 0
        if (uid == 0L) {
            return
        }
        VipManager.instance.invalidate()
        subscribe(object : IExec<Void?> {
            override fun execute(): Void? {
                LogUtil.d("jdoe", "")
                try {
                    MobclickAgent.onProfileSignOff()
                    // An empty identifier replaces the logged-in id in Crashlytics after sign-off.
                    Crashlytics.setUserIdentifier("")
                } catch (ignore: Exception) {
                }
                return null
            }

            override fun onError(error: LocaleException) {
                reportThrowable(error)
            }

            override fun onSuccess(result: Void?) {
            }
        }, Analytics::class.java)
        LogUtil.d("jdoe", "logout <$uid>")
    }

    fun setCrashlyticsKey(key: String?, value: String?){
        // Pairs with a null key or value are dropped. Any Throwable from Crashlytics is swallowed
        // so that diagnostics never throw into callers.
        if (null == key || null == value) return
        try { Crashlytics.setString(key, value) }
        catch (t: Throwable){}
    }

    /**
     * Also used as the error sink for every Umeng and subscribe failure in this class. The catch
     * keeps a reporting failure from propagating.
     */
    fun reportThrowable(t: Throwable){
        try { Crashlytics.logException(t) }
        catch (t: Throwable){}
    }

    /**
     * Returns an unexecuted Retrofit Call. Nothing is sent until the caller runs execute or
     * enqueue on it.
     */
    fun postJson(url: String, headers: Map<String, String>, params: String): Call<String>{
        return service.postJsonSync(url, headers, params)
    }
}
