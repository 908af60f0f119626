package vchat.common.recycler

import android.view.ViewGroup

/** Makes the holder of one view type for BaseBindAdapter. */
interface BindViewHolderFactory {
    fun createViewHolder(parent: ViewGroup): BindViewHolder<*>?
}
