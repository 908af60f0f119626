/*
 * Loads the history list one page at a time from MagicFaceHistoryList and accumulates the pages in
 * magicFaces. Each request sends a page number and the start_id returned by the previous response.
 * page and startId change only in onResult, so a failed request leaves the position as it was, and
 * loadNextPage retries the same page. loadFirstPage resets both before it loads.
 */
package vchat.contacts.magicface.history

import com.google.gson.annotations.SerializedName
import com.kevin.core.http.net.RestClient

import vchat.common.mvp.ExecPresenter
import vchat.common.mvp.LocaleException

class MagicFaceHistoryPresenter : MagicFaceHistoryContract.Presenter() {
    /**
     * Shared accumulated list that is handed to the view each time, not a copy.
     */
    private val magicFaces = ArrayList<MagicFaceHistoryContract.MagicFace>()
    private var page = 1
    private var startId = 0L

    override fun loadFirstPage() {
        page = 1
        startId = 0L
        loadPage(page)
    }

    override fun loadNextPage() {
        loadPage(page + 1)
    }

    private fun loadPage(page: Int) {
        // The page parameter is captured by compute, onResult and onError, so each callback acts
        // on the page it requested even while the fields change.
        exec(object : ExecPresenter.Exec<Triple<List<MagicFaceHistoryContract.MagicFace>, Boolean, Long>>(false) {
            override fun compute(): Triple<List<MagicFaceHistoryContract.MagicFace>, Boolean, Long> {
                val builder = RestClient.builder()
                builder.setUrl("/matche/patch/patchApi/MagicFaceHistoryList")
                builder.addParam("page", page)
                builder.addParam("start_id",startId)
                val res = builder.buildSync(Res::class.java).execute() as Res
                // has_more counts as true only when it equals 1.
                return Triple(res.list,res.hasMore == 1,res.startId)
            }

            override fun onResult(e: Triple<List<MagicFaceHistoryContract.MagicFace>, Boolean, Long>) {
                this@MagicFaceHistoryPresenter.page = page
                this@MagicFaceHistoryPresenter.startId = e.third
                // Page 1 replaces the list and later pages append to it. Example: loading page 2
                // with 20 items on top of 20 gives the view 40.
                if(page <= 1){
                    magicFaces.clear()
                }
                magicFaces.addAll(e.first)
                view?.showMagicFaces(magicFaces,e.second,page > 1)
            }

            override fun onError(error: LocaleException) {
                super.onError(error)
                if (view != null) {
                    // page > 1 tells the view whether a load-more or a refresh failed.
                    view?.showError(error, page > 1)
                }
            }
        })
    }

    /**
     * One page of MagicFaceHistoryList; start_id is sent back for the next page.
     */
    private class Res(
            @SerializedName("list") val list: List<MagicFaceHistoryContract.MagicFace>,
            @SerializedName("has_more") val hasMore: Int,
            @SerializedName("start_id") val startId: Long
    )
}
