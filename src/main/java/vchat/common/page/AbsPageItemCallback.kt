/*
 * Diff callback that treats two items as the same item with unchanged contents exactly when they
 * are equal by equals.
 */
package vchat.common.page

import androidx.recyclerview.widget.DiffUtil

internal class AbsPageItemCallback : DiffUtil.ItemCallback<Any>() {

    private fun isSameItem(oldItem: Any, newItem: Any): Boolean {
        return oldItem == newItem
    }

    override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
        return isSameItem(oldItem, newItem)
    }
    // 暂不检测内容是否变化
    override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
        return isSameItem(oldItem, newItem)
    }
}
