/*
 * Shows the user's magic-face history as a two-column grid with pull-to-refresh and auto
 * load-more. It forwards refresh and load-more to MagicFaceHistoryPresenter, which answers with
 * showMagicFaces or showError. The first page is requested as soon as the layout is set up in
 * onCreate, and both create buttons simply finish the activity.
 */
package vchat.contacts.magicface.history

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kevin.core.imageloader.FaceImageView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import kotlinx.android.synthetic.main.magic_face_history_activity.*

import vchat.common.mvp.ForegroundActivity
import vchat.common.mvp.LocaleException
import vchat.contacts.R

@Route(path = "/contacts/magic_face/history")
class MagicFaceHistoryActivity : ForegroundActivity<MagicFaceHistoryContract.Presenter>(),
        MagicFaceHistoryContract.View, OnLoadMoreListener, OnRefreshListener {

    private val adapter = Adapter()

    override fun createPresenter(): MagicFaceHistoryContract.Presenter? {
        return MagicFaceHistoryPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.magic_face_history_activity)

        refreshLayout.setEnableRefresh(true)
        refreshLayout.setEnableAutoLoadMore(true)
        refreshLayout.setOnLoadMoreListener(this)
        refreshLayout.setOnRefreshListener(this)

        recycler_view.adapter = adapter
        recycler_view.layoutManager = GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false)

        // Requested only after the adapter and layout manager are attached, so a fast result has
        // somewhere to go.
        presenter.loadFirstPage()

        create_one.setOnClickListener {
            finish()
        }
        empty_create_one.setOnClickListener {
            finish()
        }

    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        presenter.loadFirstPage()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        presenter.loadNextPage()
    }

    /**
     * After an error the visibility is left as it was, so a failed refresh does not switch to the
     * empty view over items that are already loaded.
     */
    private fun updateEmptyView(afterError: Boolean) {
        if (!afterError) {
            if (adapter.data.isNullOrEmpty()){
                create_one.visibility = View.GONE
                empty_view.visibility = View.VISIBLE
            }else{
                create_one.visibility = View.VISIBLE
                empty_view.visibility = View.GONE
            }
        }
    }

    /**
     * data is the presenter's full accumulated list, so setNewData replaces the grid's content
     * even on load-more. Passing !hasMore as the third argument tells the refresh layout that
     * there is no more data.
     */
    override fun showMagicFaces(data: List<MagicFaceHistoryContract.MagicFace>, hasMore: Boolean, isLoadMore: Boolean) {
        if (isLoadMore) {
            refreshLayout.finishLoadMore(0,true,!hasMore)
        } else {
            refreshLayout.finishRefresh(0,true,!hasMore)
        }
        adapter.setNewData(data)
        updateEmptyView(false)
    }

    /**
     * Ends the running refresh or load-more as failed without marking the end of the data.
     */
    override fun showError(e: LocaleException, isLoadMore: Boolean) {
        if (isLoadMore) {
            refreshLayout.finishLoadMore(0,false,false)
        } else {
            refreshLayout.finishRefresh(0,false,false)
        }
        updateEmptyView(true)
    }

    class Adapter : BaseQuickAdapter<MagicFaceHistoryContract.MagicFace, BaseViewHolder>(R.layout.magic_face_history_item) {
        /**
         * Each cell loads the generated image and the user's face image from the item's two URLs.
         */
        override fun convert(helper: BaseViewHolder, item: MagicFaceHistoryContract.MagicFace) {
            val faceImageView = helper.getView<FaceImageView>(R.id.face_image_view)
            val faceImageViewHead = helper.getView<FaceImageView>(R.id.face_image_view_head)
            faceImageView.loadImage(item.url)
            faceImageViewHead.loadImage(item.user_face_url)
        }
    }
}
