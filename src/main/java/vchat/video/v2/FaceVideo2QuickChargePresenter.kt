/*
 * Fetches the quick-charge products inside a coroutine and reads the user's diamond balance. Both
 * results go to the view on the main dispatcher. Any exception, including an empty product list,
 * dismisses the dialog instead of showing it.
 */
package vchat.video.v2

import com.google.gson.annotations.SerializedName
import com.kevin.core.http.net.RestClient
import kotlinx.coroutines.withContext
import vchat.common.entity.ProductInfo
import vchat.common.manager.VipManager
import vchat.common.mvp.ExecPresenter
import vchat.common.mvp.LocaleException

class FaceVideo2QuickChargePresenter : FaceVideo2QuickChargeContract.Presenter() {

    override fun loadProducts() {
        // The listener keeps the base handling from super and then also closes the dialog, so a
        // failed load never leaves an empty dialog on screen.
        execUntilEnd(false, object : ExecPresenter.DefaultCoroutineScopeExcetionListener() {
            override fun onException(source: Exception, error: LocaleException) {
                super.onException(source, error)
                view?.dismissDialog()
            }
        }) {

            val data = RestClient.builder().setUrl("/matche.paycenter/payCenterApi/getProductListByIdList")
                .addParam("product_id_list", arrayOf(8007, 8006))
                .buildSync(Data::class.java)
                .execute()

            // An empty list is turned into an exception so that the failure path dismisses the
            // dialog, rather than showProducts indexing an empty list.
            if (data.info_list.isEmpty()) {
                throw RuntimeException()
            }

            val count = VipManager.instance.getVip().diamond

            // The view is touched only on the main dispatcher.
            withContext(ExecPresenter.getMainDispatcher()) {
                view?.showProducts(data.info_list, count)
            }
        }
    }

    /**
     * Gson maps the response's info_list array onto this holder.
     */
    private data class Data(
        @SerializedName("info_list")
        val info_list: List<ProductInfo>
    )

}
