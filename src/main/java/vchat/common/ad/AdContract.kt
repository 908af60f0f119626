package vchat.common.ad

import vchat.common.entity.AdItem
import vchat.common.entity.Ads
import vchat.common.mvp.ForegroundPresenter
import vchat.common.mvp.ForegroundView

interface AdContract {

    interface View : ForegroundView {
        /**
         * A banner for ads is ready; the view places it.
         */
        fun showAdLayout(adLayout: AdLayout, ads: Ads)

        /**
         * A native ad of ads was loaded from the source localItem.
         */
        fun onAdItem(ads: Ads, localItem: AdItem)
    }

    abstract class Presenter : ForegroundPresenter<View>()
}
