package vchat.contacts.main

import android.view.View
import android.os.Bundle
import vchat.common.manager.LocalH5Provider

/**
 * The Home tab's "Nearby" list: users nearest to this device's last known location; without a
 * location the GPS error view asks to retry.
 */
class NearbyFragment : AbsChildFragment<MainChildContract.Presenter>() {

    override fun createPresenter(): MainChildContract.Presenter {
        return NearbyPresenter()
    }

    override fun getReportPage(): String {
        return "118"
    }

    override fun onHeaderClicked(showHide: Boolean) {
        super.onHeaderClicked(showHide)
        LocalH5Provider.getInstance().openVip(context, "Vip Center", "?from=${if (showHide) 7 else 8}")
    }

    override fun onGpsRetry() {
        presenter.refresh(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.refresh(false)
    }
}
