package com.kevin.core.app

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Process
import java.lang.ref.WeakReference

/**
 * The stack of live activities, oldest first, kept from the lifecycle callbacks that
 * CoreApplication registers.
 */
class AppManager private constructor() : Application.ActivityLifecycleCallbacks {

    companion object {
        @JvmStatic
        val instance: AppManager by lazy { AppManager() }
    }

    private val activities = ArrayList<WeakReference<Activity>>()
    private var resumed: WeakReference<Activity>? = null

    private fun alive(): List<Activity> = synchronized(activities) {
        activities.removeAll { it.get() == null }
        activities.mapNotNull { it.get() }
    }

    /** The newest activity still in the stack. */
    val topActivity: Activity?
        get() = alive().lastOrNull()

    /** The activity in front of the user, or the top one when none is resumed. */
    val currentActivity: Activity?
        get() = resumed?.get() ?: topActivity

    /** The newest activity of this class. */
    fun getActivity(cls: Class<*>): Activity? = alive().lastOrNull { it.javaClass == cls }

    /** The activity just below the newest one of this class. */
    fun getPreviousActivity(cls: Class<*>): Activity? {
        val list = alive()
        val index = list.indexOfLast { cls.isInstance(it) }
        return if (index > 0) list[index - 1] else null
    }

    fun removeTopActivity() {
        topActivity?.finish()
    }

    fun finishAllActivities() {
        alive().forEach { it.finish() }
    }

    fun exitApp() {
        exitApp(null)
    }

    /** Finishes every activity and ends the process; the context the caller gives is not needed. */
    @Suppress("UNUSED_PARAMETER")
    fun exitApp(context: Context?) {
        finishAllActivities()
        Process.killProcess(Process.myPid())
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        synchronized(activities) { activities.add(WeakReference(activity)) }
    }

    override fun onActivityResumed(activity: Activity) {
        resumed = WeakReference(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        if (resumed?.get() === activity) resumed = null
    }

    override fun onActivityDestroyed(activity: Activity) {
        synchronized(activities) { activities.removeAll { it.get() == null || it.get() === activity } }
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
