/*
 * Prompts the user to turn on notifications when the app may not post them. A lazily created
 * singleton reacts to tab changes: the first change checks at once, and later, leaving tab "2"
 * checks only if there are unread messages and a stored flag shows that check has not run before.
 * doCheck reads the system setting, sends an analytics event and, if notifications are off and an
 * activity is available, shows a tips dialog. The dialog's OK button opens the system notification
 * settings for the app, using extras chosen by Android version.
 */
package vchat.common.manager

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import androidx.core.app.NotificationManagerCompat
import com.blankj.utilcode.util.SPUtils
import com.kevin.core.app.AppManager
import com.kevin.core.app.KlCore
import com.kevin.core.utils.LogUtil
import vchat.common.R
import vchat.common.analytics.Analytics
import vchat.common.provider.ProviderFactory
import vchat.common.widget.dialog.DialogBtnListener
import vchat.common.widget.dialog.TipsDialog

class NotificationPermisChecker private constructor() {

    companion object {
        /**
         * Created on first access under a lock, so concurrent first callers share one instance.
         */
        private val instanceLazy by lazy(LazyThreadSafetyMode.SYNCHRONIZED, { NotificationPermisChecker() })

        @JvmStatic
        val instance: NotificationPermisChecker
            get() = instanceLazy
    }

    /**
     * Cleared after the first tab change, so the unconditional check runs once per process.
     */
    private var firstTab = true

    fun onTabChange(oldTab: String?, newTab: String) {
        LogUtil.log("jdoe", "tabChange " + oldTab + " " + newTab + " " + firstTab)
        if (firstTab) {
            showPermissionDialog()
            firstTab = false
        } else if ("2" == oldTab) {
            checkForMessages()
        }
    }

    /**
     * Shows the prompt on the activity AppManager reports as previous relative to the class loaded
     * by name; returns true only if the dialog was shown. Class.forName throws if that class
     * cannot be found.
     */
    fun checkForFaceVideo(title: Int): Boolean {
        val activity = AppManager.instance.getPreviousActivity(Class.forName("vchat.video.view.FaceVideoActivity"))
        return doCheck(activity, title)
    }

    private fun showPermissionDialog() {
        doCheck(AppManager.instance.topActivity, 0)
    }

    private fun checkForMessages() {
        val messages = hasMessages()
        LogUtil.log("jdoe", "message = " + messages)
        if (messages) {
            // The flag is saved before the dialog shows, so this message-based prompt appears at
            // most once until app data is cleared, even if dismissed.
            val checked = SPUtils.getInstance().getBoolean("checkForMessageTabWhenSomeMessages", false)
            LogUtil.log("jdoe", "checked = " + checked)
            if (!checked) {
                SPUtils.getInstance().put("checkForMessageTabWhenSomeMessages", true)
                showPermissionDialog()
            }
        }
    }

    private fun hasMessages(): Boolean {
        val queryProvider = ProviderFactory.getInstance().getMessageQueryProvider()
        return queryProvider.hasUnreadMessages()
    }

    private fun doCheck(activity: Activity?, title: Int): Boolean {
        val enabled = notificationsEnabled(KlCore.getApplicationContext())
        LogUtil.log("jdoe", "doCheck " + enabled + " " + (activity != null))
        // One of two analytics events is sent on every check, depending on whether notifications
        // are enabled.
        Analytics.instance.trackEvent(if (enabled) "503" else "502")
        // Without an activity nothing is shown and false is returned, even when notifications are
        // off.
        if (!enabled && activity != null) {
            LogUtil.log("jdoe", activity.toString())
            showDialog(title, activity)
            return true
        }
        return false
    }

    private fun showDialog(title: Int, activity: Activity) {
        LogUtil.log("jdoe", "show dialog " + title + " " + activity)
        val builder = TipsDialog.newBuilder()
        // A title of 0 selects the default title string.
        builder.setTitle(activity.getString(if (title == 0) R.string.turn_on_notification else title))
        builder.setContent(KlCore.getApplicationContext().getString(R.string.turn_on_notification_tips))
        builder.setOkText(KlCore.getApplicationContext().getString(R.string.contacts_permiss_dialog_btn))
        builder.setCancelable(true)
        builder.setCancelText(null)
        builder.setOkListener(object : DialogBtnListener<TipsDialog> {
            override fun onClick(dialog: TipsDialog, v: View?): Boolean {
                openNotificationSettings(activity)
                return false
            }
        })
        builder.create(activity).show()
    }

    private fun notificationsEnabled(context: Context): Boolean {
        try {
            val nm = NotificationManagerCompat.from(context)
            return nm.areNotificationsEnabled()
        } catch (e: Exception) {
            return false
        }

    }

    private fun openNotificationSettings(context: Context) {
        // API 26 and up use the platform extra keys, 21 to 25 the older app_package and app_uid
        // keys, and 19 to 20 fall back to the app details screen; below 19 nothing opens.
        if (Build.VERSION.SDK_INT >= 26) {
            // android 8.0引导
            val intent = Intent()
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("android.provider.extra.APP_PACKAGE", context.packageName)
            intent.putExtra("android.provider.extra.CHANNEL_ID", context.applicationInfo.uid)
            context.startActivity(intent)
        } else if (Build.VERSION.SDK_INT >= 21) {
            // android 5.0-7.0
            val intent = Intent()
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("app_package", context.applicationContext.packageName)
            intent.putExtra("app_uid", context.applicationInfo.uid)
            context.startActivity(intent)
        } else if (Build.VERSION.SDK_INT >= 19) {
            val intent = Intent()
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.data = Uri.parse("package:" + context.applicationContext.packageName)
            context.startActivity(intent)
        }
    }
}
