/*
 * Drives a RecyclerView from a list diffed by AsyncListDiffer, so setData only submits a list and
 * the rows update once the diff is applied. Each item's view type comes from its runtime class,
 * looked up in typeIds and then through the overridable findTypeId. That type id selects a factory
 * from factories, with createDefaultHolder as the fallback. Every created holder gets a reference
 * to this adapter, which lets its child click listeners read the item at their position and
 * forward it to the item-child click listener.
 */
package vchat.common.recycler

import android.util.ArrayMap
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

open class BaseBindAdapter : RecyclerView.Adapter<BindViewHolder<Any>>() {

    private val typeIds = ArrayMap<Class<*>, Int>()
    private val factories = SparseArray<BindViewHolderFactory>()
    /**
     * Both callbacks use equals, so an item equal to its predecessor is treated as unchanged and
     * not rebound; to refresh a row, submit an unequal object.
     */
    private val differ: AsyncListDiffer<Any> =
        AsyncListDiffer(this, object : DiffUtil.ItemCallback<Any>() {
            private fun isSame(oldItem: Any, newItem: Any): Boolean {
                return oldItem == newItem
            }

            override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
                return isSame(oldItem, newItem)
            }

            override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
                return isSame(oldItem, newItem)
            }
        })


    private var itemChildClickListener: OnItemChildClickListener1? = null


    protected open fun findTypeId(clazz: Class<*>): Int? {
        return null
    }

    protected open fun createDefaultHolder(parent: ViewGroup): BindViewHolder<Any>? {
        return null
    }

    open fun setData(data: List<Any>) {
        // The diff runs off the main thread and is applied later, so currentList can still hold
        // the old data right after this returns; submitting the same list instance again is
        // ignored.
        differ.submitList(data)
    }

    override fun getItemCount(): Int {
        return differ.currentList.size
    }

    override fun getItemViewType(position: Int): Int {
        // The exact runtime class is the key, so a subclass of a mapped class needs its own
        // mapping.
        val clazz: Class<Any> = differ.currentList[position].javaClass
        return resolveViewType(clazz)
    }

    fun getItem(i: Int): Any {
        return differ.currentList[i]
    }

    private fun resolveViewType(clazz: Class<*>): Int {
        var typeId: Int? = typeIds[clazz]
        if (typeId == null) typeId = findTypeId(clazz)
        // A class with no mapping in either place fails with a RuntimeException while the list is
        // being laid out.
        return typeId ?: throw RuntimeException("register this type ？$clazz")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindViewHolder<Any> {
        return createHolder(parent, viewType)
    }

    private fun createHolder(group: ViewGroup, type: Int): BindViewHolder<Any> {
        val factory = factories[type]
        // A missing factory, or one that returns something other than a BindViewHolder, yields
        // null here, and the default holder is tried instead.
        var holder = factory?.createViewHolder(group) as? BindViewHolder<Any>
        if (holder == null) holder = createDefaultHolder(group)
        // Without this adapter reference, clicks wired by bindClickListeners do nothing.
        return holder?.apply { setAdapter(this@BaseBindAdapter) }
            ?: throw RuntimeException("register this type ？$type")
    }

    override fun onBindViewHolder(holder: BindViewHolder<Any>, position: Int) {
        holder.bind(differ.currentList[position], position)
    }

    fun getItemChildClickListener(): OnItemChildClickListener1? {
        return itemChildClickListener
    }

    fun setItemChildClickListener(itemChildClickListener: OnItemChildClickListener1?) {
        this.itemChildClickListener = itemChildClickListener
    }

    interface OnItemChildClickListener1 {
        fun onItemChildClick(item: Any, view: View)
    }

}
