package vchat.contacts.lure

import kotlinx.coroutines.withContext
import vchat.common.entity.LureInfo
import vchat.common.lure.LureManager
import vchat.common.mvp.ExecPresenter
import vchat.common.mvp.ForegroundPresenter

/**
 * Drives the lure dialog: its product and cover videos three at a time ("refresh" shows the next
 * three once downloaded), and the lucky wheel offered when the sale's pay dialog is cancelled.
 */
class LureDialogPresenter(private val lureInfo: LureInfo?) : ForegroundPresenter<LureDialogContract.View>() {

    private var page = 0

    fun start() {
        val info = lureInfo ?: return
        info.product?.let { view?.showProduct(it) }
        view?.showCoverUsers(pageOf(info, 0))
    }

    fun refreshCovers() {
        val info = lureInfo ?: return
        val users = info.covers?.coverUsers ?: return
        val pageCount = (users.size + 2) / 3
        if (pageCount <= 1) {
            return
        }
        val next = (page + 1) % pageCount
        exec(true) {
            LureManager.getInstance().downloadCovers(info, 3, next * 3)
            withContext(ExecPresenter.getMainDispatcher()) {
                page = next
                view?.showCoverUsers(pageOf(info, next))
            }
        }
    }

    fun onPayCancelled() {
        view?.showWheel()
    }

    /**
     * Closing while the wheel is offered opens the sale once more.
     */
    fun onCloseClicked() {
        view?.onVideoCardClick()
    }

    private fun pageOf(info: LureInfo, page: Int) =
        info.covers?.coverUsers?.drop(page * 3)?.take(3) ?: emptyList()
}
