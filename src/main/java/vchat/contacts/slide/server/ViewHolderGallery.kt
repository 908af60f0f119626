/*
 * Finds the first SlideView in the item layout with a depth-first search and binds each Slide to
 * it, passing clicks to the adapter's listener.
 */
package vchat.contacts.slide.server

import android.view.View
import android.view.ViewGroup
import vchat.common.page.AbsPageAdapter
import vchat.contacts.slide.Slide
import vchat.contacts.widget.SlideView

class ViewHolderGallery(itemView: View, val adapter: SlideAdapter) : AbsPageAdapter.ViewHolder<Slide>(itemView) {

    private lateinit var slideView: SlideView

    init {
        // A layout with no SlideView anywhere throws when the holder is created.
        slideView = findSlideView(itemView)!!
    }

    private fun findSlideView(view: View): SlideView? {
        if (view is SlideView) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                findSlideView(view.getChildAt(i))?.let { return it }
            }
        }
        return null
    }

    override fun bind(out: Slide?, position: Int) {
        slideView.setData(out)
        slideView.setOnClickListener {
            // The listener is looked up at click time, so a later setItemClickListener still
            // applies; a null slide ignores clicks.
            if (out != null) adapter.getItemClickListener()?.onItemClick(out, position)
        }
    }
}
