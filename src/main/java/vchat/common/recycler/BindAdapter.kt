/*
 * Single-layout adapter: every item uses view type -1, which has no factory, so each row gets a
 * DefaultViewHolder inflated from getLayoutId, and binding is passed to bindItem.
 */
package vchat.common.recycler

import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

abstract class BindAdapter<T>() : BaseBindAdapter() {
    abstract fun bindItem(holder: BindViewHolder<T>, item: T, position: Int)


    @LayoutRes
    abstract fun getLayoutId(): Int


    override fun createDefaultHolder(parent: ViewGroup): BindViewHolder<Any>? {
        return DefaultViewHolder(parent)
    }

    // All items share one view type, served by the default holder.
    override fun findTypeId(clazz: Class<*>): Int? {
        return -1
    }

    private inner class DefaultViewHolder(parent: View) :
        BindViewHolder<Any>(parent, getLayoutId()) {
        override fun bind(item: Any, position: Int) {
            // Both casts are unchecked, so an item that is not a T only fails later, where
            // bindItem uses it as a T.
            bindItem(this as BindViewHolder<T>, item as T, position)
        }
    }
}
