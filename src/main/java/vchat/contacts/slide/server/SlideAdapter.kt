/*
 * Pages Slide items into ViewHolderGallery rows and keeps one optional item-click listener, which
 * each holder reads when tapped.
 */
package vchat.contacts.slide.server

import vchat.common.page.AbsPageAdapter
import vchat.contacts.slide.Slide

class SlideAdapter : AbsPageAdapter<Slide, ViewHolderGallery>() {

    interface OnRecyclerViewItemClickListener {
        fun onItemClick(out: Slide, pos: Int)
    }

    private var listener: OnRecyclerViewItemClickListener? = null

    fun getItemClickListener() = listener

    fun setItemClickListener(l: OnRecyclerViewItemClickListener?) {
        listener = l
    }

    /**
     * The load-more row shows only when a status exists, is initialised and its status is 3.
     */
    override val isLoadMoreShown: Boolean get() {
        val status = loadMoreStatus
        return status != null
                && status.isInit
                && status.status == 3
    }
}
