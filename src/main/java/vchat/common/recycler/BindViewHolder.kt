/*
 * Base row holder that either wraps the given view or inflates a layout into it. It caches child
 * views by id and offers chainable setters. bindClickListeners attaches listeners that ask the
 * owning adapter, set by BaseBindAdapter on creation, for the item at the holder's layout position
 * and pass it with the clicked view to the adapter's item-child click listener.
 */
package vchat.common.recycler

import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

// With a layout id, the given view is the parent the layout is inflated into.
abstract class BindViewHolder<T>(itemView: View, @LayoutRes layoutId: Int?) :
    RecyclerView.ViewHolder(if (layoutId == null) itemView else {
        /**
         * Inflating needs a ViewGroup parent to build the layout params.
         */
        if (itemView !is ViewGroup) throw RuntimeException("?啥情况")
        /**
         * attachToRoot is false because RecyclerView attaches item views itself.
         */
        LayoutInflater.from(itemView.getContext()).inflate(layoutId, itemView, false)
    }) {
    private var adapter: BaseBindAdapter? = null

    private val views = SparseArray<View>()

    abstract fun bind(item:T, position: Int);

    open fun <V : View> getView(@IdRes viewId: Int): V {
        // The first lookup uses findViewById and later ones hit the cache; an id not in the layout
        // yields null, and the cast to the non-null V then throws.
        var view = views[viewId]
        if (view == null) {
            view = itemView.findViewById(viewId)
            views.put(viewId, view)
        }
        return view as V
    }

    open fun setText(@IdRes viewId: Int, value: CharSequence?): BindViewHolder<T> {
        getView<TextView>(viewId).text = value
        // Returning this lets calls chain, e.g. setText(a, x).bindClickListeners(b).
        return this
    }

    fun setAdapter(adapter: BaseBindAdapter) {
        this.adapter = adapter
    }

    fun bindClickListeners(@IdRes vararg viewIds: Int): BindViewHolder<T> {
        for (i in viewIds) {
            val view = getView<View>(i)
            if (!view.isClickable) view.isClickable = true
            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    val adapter: BaseBindAdapter? = this@BindViewHolder.adapter
                    if (adapter != null) {
                        val itemChildClickListener: BaseBindAdapter.OnItemChildClickListener1? =
                            adapter.getItemChildClickListener()
                        // A click is dropped when there is no listener, or when the holder has no
                        // layout position, such as after its row was removed.
                        if (itemChildClickListener != null && layoutPosition != RecyclerView.NO_POSITION) {
                            val item: Any = adapter.getItem(layoutPosition)
                            itemChildClickListener.onItemChildClick(item, view)
                        }
                    }
                }
            })
        }
        return this
    }
}
