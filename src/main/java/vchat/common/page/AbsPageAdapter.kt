/*
 * Base RecyclerView adapter for paged lists that can append one load-more row after the loaded
 * items. View types come from a class-to-type map that also matches superclasses, with
 * getViewTypeForItem as the fallback. View holders come from per-type factories. The load-more row
 * uses view type Int.MAX_VALUE and is bound with loadMoreStatus in place of an item.
 */
package vchat.common.page

import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import androidx.collection.ArrayMap
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

abstract class AbsPageAdapter<T : Any, VH : AbsPageAdapter.ViewHolder<T>>
/**
 * Items are compared with equals for both identity and content, through AbsPageItemCallback.
 */
protected constructor() : PagedListAdapter<T, VH>(AbsPageItemCallback() as DiffUtil.ItemCallback<T>) {
    private var factories: SparseArray<ViewHolderFactory<*>>? = SparseArray()
    private var typeMap: ArrayMap<Class<*>, Int>? = ArrayMap()
    protected var loadMoreStatus: LoadMoreStatus? = null
        private set
    /**
     * The row is never shown for the INIT_* states or when no status is set.
     */
    protected open val isLoadMoreShown: Boolean get() = loadMoreStatus?.let{ !it.isInit && (it.status == LoadMoreStatus.NONE || it.status == 3) } ?: false

    override fun getItemCount(): Int {
        // For example, 10 loaded items plus the load-more row give 11, with the row at position
        // 10.
        return super.getItemCount() + if (isLoadMoreShown) 1 else 0
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            // 末尾的加载更多条目
            isLoadMoreShown && position == itemCount - 1 -> Int.MAX_VALUE
            // A class lookup that returns Int.MIN_VALUE, meaning no match, falls through to
            // getViewTypeForItem.
            typeMap!!.size > 0 -> getViewTypeForClass(getItem(position)!!.javaClass).takeIf { it != Int.MIN_VALUE }
                    ?: getViewTypeForItem(getItem(position)!!)
            else -> getViewTypeForItem(getItem(position)!!)
        }
    }

    protected fun createDefaultViewHolder(parent: ViewGroup): VH {
        throw RuntimeException("onCreateViewHolder(ViewGroup, int) is not implemented.")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return if (factories!!.size() > 0) {
            // When factories exist, the holder comes from the one registered under viewType.
            factories!!.get(viewType).create(parent) as VH
        } else createDefaultViewHolder(parent)
    }

    protected fun getViewTypeForClass(clazz: Class<*>?): Int {
        return if (typeMap!!.size > 0) {
            var current = clazz
            // Walks up the superclass chain, so with B extending A and only A mapped to 2, an item
            // of class B gets type 2.
            while (current != Any::class.java) {
                if (typeMap!!.containsKey(current)) {
                    return typeMap!![current]!!
                }
                current = current!!.superclass
            }
            Int.MIN_VALUE
        } else {
            Int.MIN_VALUE
        }
    }

    protected fun getViewTypeForItem(item: T): Int {
        throw RuntimeException("Cannot parse view type for (" + item.javaClass + ")")
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        if (getItemViewType(position) == Int.MAX_VALUE) {
            @Suppress("UNCHECKED_CAST")
            holder.bind(loadMoreStatus!! as T, position)
        } else {
            holder.bind(getItem(position), position)
        }
    }

    interface ViewHolderFactory<VH: ViewHolder<*>> {
        fun create(parent: ViewGroup): VH
    }

    interface RetryCallback {
        fun retry()
    }

    abstract class ViewHolder<T> : RecyclerView.ViewHolder {

        protected constructor(itemView: View): super(itemView)
        abstract fun bind(item: T?, position: Int)
    }
}
