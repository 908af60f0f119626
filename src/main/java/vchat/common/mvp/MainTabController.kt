/*
 * Switches between tab fragments in one container by hiding and showing them instead of replacing
 * them. The constructor's tag-to-class pairs fill a lookup map. selectTab hides the current
 * fragment, shows or creates the target, commits at once, then notifies listeners. currentTag and
 * currentFragment track the visible tab and change only inside showTab.
 */
package vchat.common.mvp

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import com.kevin.core.app.KlCore

class MainTabController(private val manager: FragmentManager,
                        @IdRes private val mContainerId: Int,
                        vararg fragments: Pair<String, Class<out ForegroundFragment<*>>>) {

    private val tabs = HashMap<String, Class<out ForegroundFragment<*>>>()
    private var currentTag: String? = null
    private var currentFragment: Fragment? = null

    private val listeners = ArrayList<OnTabChangeListener>()

    interface OnTabChangeListener {
        fun onTabChanged(oldTag: String?, newTag: String)
    }

    init {
        fragments.forEach {
            tabs[it.first] = it.second
        }
    }

    private fun showTab(tag: String) {
        // Reselecting the visible tab does nothing, so listeners hear only real changes.
        if (tag == currentTag) return

        // An already added fragment is reused by its tag; a tag with no fragment and no registered
        // class returns silently.
        val newFragment = manager.findFragmentByTag(tag)
                ?: if (tabs[tag] != null) Fragment.instantiate(KlCore.context, tabs[tag]!!.name, null) else return

        manager.beginTransaction().apply {
            currentFragment?.apply {
                // Capping the outgoing fragment at STARTED pauses it while hidden, so only the
                // shown tab is resumed.
                setMaxLifecycle(this, Lifecycle.State.STARTED)
                hide(this)

                (this as? TabChildFragment<*>)?.setPendingTag(tag)
            }

            if (!newFragment.isAdded) {
                add(mContainerId, newFragment, tag)
            }

            setMaxLifecycle(newFragment, Lifecycle.State.RESUMED)
            show(newFragment)

            (newFragment as? TabChildFragment<*>)?.setPendingTagAlt(tag)
        }.commitNowAllowingStateLoss()

        // Listeners run before currentTag is updated; on the first switch oldTag is null.
        notifyTabChanged(currentTag, tag)

        currentTag = tag
        currentFragment = newFragment
    }

    fun selectTab(tag: String) {
        showTab(tag)
    }

    /** @param listener 须在LifecycleOwner onCreate时添加，否则第一个Tab可能无法收到切换到他的消息 */
    fun addOnTabChangeListener(listener: OnTabChangeListener) {
        this.listeners.add(listener)
    }

    private fun notifyTabChanged(oldTag: String?, newTag: String) {
        listeners.forEach {
            it.onTabChanged(oldTag, newTag)
        }
    }
}
