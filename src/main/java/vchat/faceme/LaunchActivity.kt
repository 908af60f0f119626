/*
 * Serves as the app's single entry activity. On the first creation it stores itself in the static
 * instance, passes the launch intent both to the presenter and to its own handleIntent, and
 * registers with EventBus. A later launch while that instance is alive does not stay open: it
 * hands its tab extra to the live instance and finishes. initContent either shows MainFragment at
 * once or first adds LaunchFragment and waits for the view model's flagData to turn true, or for a
 * back press. The contentShown flag keeps showContent to a single run.
 */
package vchat.faceme

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.TimeUtils
import com.facebook.appevents.AppEventsLogger
import com.kevin.core.utils.LogUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import vchat.common.ad.had.HellowAdManager
import vchat.common.analytics.Analytics
import vchat.common.analytics.IPage
import vchat.common.event.GotAdsEvent
import vchat.common.helper.config.ConfigServiceHandler
import vchat.common.manager.SchemeManager
import vchat.common.manager.UserManager
import vchat.common.mvp.ForegroundActivity
import vchat.common.perferrer.GoogleReferrerManager
import vchat.faceme.contract.MainContract
import vchat.faceme.message.provider.messageprovider.ConversationProvider
import vchat.faceme.presenter.MainPresenter
import vchat.faceme.view.MainFragment
import vchat.faceme.view.MainViewModel
import vchat.faceme.widget.LaunchFragment

@IPage(name = "MainActivity")
@Route(path = "/app/home")
class LaunchActivity : ForegroundActivity<MainPresenter>(), MainContract.View {

    /**
     * Set in initContent. handleMainPageTab reads it and does nothing while it is still null.
     */
    private var viewModel: MainViewModel? = null
    /**
     * Makes showContent run its window setup and fragment replace only once. onBackPressed reads
     * it to tell whether the launch screen is still showing.
     */
    private var contentShown = false


    /**
     * On Lollipop and later, the window draws behind a transparent status bar. On KitKat, only the
     * translucent-status bit is set. On M and later, systemUiVisibility is then reassigned to the
     * light-status-bar and fullscreen-layout bits, which replaces the value set in the Lollipop
     * branch.
     */
    private fun applyWindowFlags() {
        val currentApiVersion = Build.VERSION.SDK_INT
        if (currentApiVersion >= Build.VERSION_CODES.LOLLIPOP) {
            val decor = window.decorView
            val flags =
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
            // statusBarColor only takes effect when the window is not translucent and draws the
            // system bar backgrounds, so the translucent flags are cleared and the drawing flag is
            // added below.
            window.clearFlags(flags)
            decor.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT

        } else if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {
            val winParams = window.attributes
            val bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            winParams.flags = winParams.flags or bits

        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decor = window.decorView
            decor.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
    }


    private fun showContent() {
        LogUtil.info("ui_trace", "showContent")
        if (contentShown)
            return
        contentShown = true
        applyWindowFlags()
        // An opaque white background sits behind the main fragment once the launch screen is gone.
        window.setBackgroundDrawable(ColorDrawable(0xffffffff.toInt()))
        // replace removes whatever is in the content container, including the fragment tagged
        // "launch" if it was added, and puts MainFragment there under the tag "main".
        supportFragmentManager.beginTransaction()
            .replace(android.R.id.content, MainFragment(), "main")
            .commit()

    }

    /**
     * Copies every String extra into the map and converts the Long "google.sent_time" into a
     * formatted "sent_time" entry. Extras of other types are left out. For example, extras
     * {hellow_route="r", google.sent_time=L} yield a map with hellow_route and sent_time, and "r"
     * also becomes the pending scheme. The map is sent as event "505". Any exception is printed
     * and swallowed so that a bad bundle does not stop the launch.
     */
    private fun handleIntent(intent: Intent?) {
        if (intent == null)
            return
        if (intent.extras != null) {
            try {
                val bundle = intent.extras
                if (bundle != null) {
                    val map = HashMap<String, String>()
                    for (key in bundle.keySet()) {
                        val value = bundle.get(key)
                        if (value is String) {
                            map[key] = value
                            if (key == "hellow_route") {
                                SchemeManager.getInstance().setPendingScheme(value)
                            }
                        } else if (value is Long) {
                            if (key == "google.sent_time") {
                                val date = TimeUtils.millis2Date(value)
                                map["sent_time"] = TimeUtils.date2String(date)
                            }
                        }

                    }
                    LogUtil.debug("launch_trace", "map:$map")
                    Analytics.instance.trackEventWithParams("505", map)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        // Only a link that carries both query parameters is saved. For example, userId=7 and
        // activeId=3 give the referrer "active__7__3".
        if (intent.action != null && intent.scheme != null) {
            val uri = intent.data
            if (uri != null) {
                val userId = uri.getQueryParameter("userId")
                val activeId = uri.getQueryParameter("activeId")
                if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(activeId)) {
                    val referrer = "active__" + userId + "__" + activeId
                    LogUtil.debug("launch_trace", "hanlerIntent referrer $referrer")
                    GoogleReferrerManager.getInstance().saveReferrer(referrer)
                }

            }
        }
    }

    /**
     * While the launch screen is up, the first back press shows the main content instead of
     * leaving the activity.
     */
    override fun onBackPressed() {
        if (!contentShown) {
            showContent()
            return
        }
        super.onBackPressed()
    }

    /**
     * With preOpt true, the main content appears at once. Otherwise LaunchFragment covers the
     * content, and the lifecycle-bound observer calls showContent when flagData becomes true.
     */
    override fun initContent(preOpt: Boolean) {
        viewModel = ViewModelProvider(this).get(MainViewModel::class.java)
        LogUtil.info("ui_trace", preOpt.toString())
        if (preOpt) {
            showContent()
        } else {
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, LaunchFragment(), "launch")
                .commit()
            viewModel!!.flagData.observe(this, Observer { aBoolean ->
                if (aBoolean!!) {
                    showContent()
                }
            })
        }
    }

    /**
     * A missing "main_page_tab" extra gives -1, which is ignored. Index 5 posts "2" when the
     * conversation provider reports background; otherwise it posts "1" unless the user is an
     * online master user. Other indices go through getTabTitle, and empty titles are not posted.
     * postValue delivers the value to observers on the main thread.
     */
    private fun handleMainPageTab(intent: Intent) {
        val model = viewModel


            if (model != null) {
                val index = intent.getIntExtra("main_page_tab", -1)
                if (index >= 0) {
                    if (index == 5) {
                        //消息tab
                        val isBackground = ConversationProvider.getInstance().isBackground
                        if (isBackground) {
                            model.titleData.postValue("2")
                        } else {
                            val userInfo = UserManager.getInstance().userInfo
                            if (!userInfo.isOnLineMasterUser) {//不是在线男
                                model.titleData.postValue("1")
                            }
                        }
                    } else {

                        val title = getTabTitle(index)
                        if (title.isNotEmpty()){
                            model.titleData .postValue(title)
                        }

                    }
                }

            }

    }

    override fun createPresenter(): MainPresenter {
        return MainPresenter()
    }

    /**
     * The activity is finished after routing so that the login screen does not sit on top of it.
     */
    override fun navigateToLogin() {
        ARouter.getInstance().build("/account/login").navigation()
        finish()
    }

    override fun navigateToFillProfile() {
        ARouter.getInstance().build("/personal/personal/fill").navigation()
        finish()
    }

    /**
     * super.onCreate runs in both branches. Only the first instance does the intent handling,
     * logging, config start and EventBus registration.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (instance == null) {
            instance = this
            presenter.handleIntent(intent)
            handleIntent(intent)
            AppEventsLogger.newLogger(this).logEvent("start")
            ConfigServiceHandler.initSecondaryConfig(this)
            EventBus.getDefault().register(this)
        } else {//已经启动了,不能以启动栈的方式运行
            // The duplicate forwards its tab request to the live activity and closes, so only one
            // LaunchActivity stays open.
            instance!!.handleMainPageTab(intent)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            EventBus.getDefault().unregister(this)
        } catch (ignored: Exception) {
        }

        // Clears the static only when it points to this object, so a finishing duplicate leaves
        // the live instance in place.
        if (this == instance) {
            instance = null
        }
    }

    override fun isLightStatusBar(): Boolean {
        return true
    }

    /**
     * Delivered on the main thread. Each GotAdsEvent calls the ad manager's init again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun gotAdEvent(event: GotAdsEvent) {
        HellowAdManager.getInstance().init(this);
    }

    companion object {
        /**
         * The live first LaunchActivity, set in onCreate and cleared in its onDestroy.
         */
        private var instance: LaunchActivity? = null

        /**
         * Returns "" for index 0 when the user is not an online master user, and for index 1 when
         * the user is one. Otherwise indices 0 to 3 map to the same digit string, and any other
         * index gives "". For example, a master user gets "0" for index 0 and "" for index 1.
         */
        @JvmStatic
        fun getTabTitle(index: Int): String {
            val userInfo = UserManager.getInstance().userInfo
            val isOnlineMasterUser = userInfo.isOnLineMasterUser
            return if (!isOnlineMasterUser && index == 0 || isOnlineMasterUser && index == 1) {
                ""
            } else if (index == 0) {
                "0"
            } else if (index == 1) {
                "1"
            } else if (index == 2) {
                "2"
            } else if (index == 3) {
                "3"
            } else {
                ""
            }

        }
    }
}
