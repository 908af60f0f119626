/*
 * Base presenter for a child list screen that keeps a shared item list, guarded by a mutex, and
 * re-sends a copy of it to the view when VIP status turns on or a reward count event qualifies.
 * setView registers with EventBus and detachView unregisters, so the two calls must pair.
 * blockUntil pads non-immediate loads to a minimum duration.
 */
package vchat.contacts.main

import com.kevin.core.utils.LogUtil
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import vchat.common.manager.RewardManager
import vchat.common.manager.VipChangeEvent
import vchat.common.mvp.ExecPresenter
import vchat.common.mvp.StorageContext
import kotlin.math.abs

abstract class AbsChildPresenter : MainChildContract.Presenter() {

    internal val fetcher: HomeDataFetcher by lazy {
        return@lazy HomeDataFetcher()
    }

    /**
     * Shared with subclasses; the reward handler checks it under mutex and copies it on the main
     * dispatcher before handing it to the view.
     */
    internal val items = mutableListOf<MainChildContract.Item>()
    internal val mutex = Mutex()
    /**
     * Cleared by the first non-immediate blockUntil call, so only that call gets the 2s minimum.
     */
    private var firstLoad = true

    protected fun getItems(): List<MainChildContract.Item> {
        return items
    }

    protected fun getMutex(): Mutex {
        return mutex
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: VipChangeEvent) {
        // Reacts only to a false-to-true change; a null old or new VIP value skips the update. The
        // view gets a copy, then clearItems runs after showItems.
        if (event.oldVip?.isVip == false && event.newVip?.isVip == true) {
            val items = mutableListOf<MainChildContract.Item>()
            items.addAll(this.items)
            view?.showItems(items)
            view?.setMasterState(false)
            view?.clearItems()
        }
    }

    override fun setView(view: MainChildContract.View?) {
        super.setView(view)
        EventBus.getDefault().register(this)
    }

    override fun detachView() {
        super.detachView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs [block]; unless [immediate], stretches the call to at least 2s on the first load and 1s afterwards.
     */
    protected suspend fun <R> blockUntil(immediate: Boolean, block: suspend () -> R): R {
        if (immediate) {
            return block()
        }
        val old = System.currentTimeMillis()
        val result = block()
        val time = System.currentTimeMillis() - old
        if (firstLoad) {
            firstLoad = false
            if (time < 2000) {
                // Example: if the first load took 500ms, the delay is 1500ms. If the clock went
                // back and time is negative, abs can exceed 2000, so the cap keeps it at 2000.
                val `delay` = abs(2000 - time).coerceAtMost(2000)
                LogUtil.log("jsmith", `delay`.toString() + "-" + time)
                delay(`delay`)
            }
        } else {
            if (time < 1000) {
                val `delay` = abs(1000 - time).coerceAtMost(1000)
                LogUtil.log("jsmith", `delay`.toString() + "-" + time)
                delay(`delay`)
            }
        }
        return result
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RewardManager.CountEvent) {
        exec(false) { context ->
            var shouldReward: Boolean
            // canReward runs while the mutex is held; the view calls are then moved to the main
            // dispatcher.
            mutex.withLock {
                shouldReward = canReward(event, context)
            }
            if (shouldReward) {
                withContext(ExecPresenter.getMainDispatcher()) {
                    val items = mutableListOf<MainChildContract.Item>()
                    items.addAll(this@AbsChildPresenter.items)
                    view?.showItems(items)
                    view?.setMasterState(false)
                }
            }
        }
    }

    /**
     * Runs with mutex held. Returning true makes the presenter push a copy of items to the view.
     */
    protected abstract fun canReward(event: RewardManager.CountEvent, context: StorageContext): Boolean

    companion object
}
