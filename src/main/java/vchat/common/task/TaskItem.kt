/*
 * A single day tile for the check-in dialog: it inflates task_dialog_item into itself, and setData
 * fills in and styles the tile.
 */
package vchat.common.task

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.kevin.core.imageloader.FaceImageView
import kotlinx.android.synthetic.main.task_dialog_item.view.*
import vchat.common.R

class TaskItem : FrameLayout {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.task_dialog_item, this)
    }

    fun setData(data: TaskCheckContract.TaskInfo) {
        (icon as FaceImageView).load(data.icon)
        // The current day takes precedence over status, so a current entry with status 1 still
        // gets the current styling. Otherwise status 1 selects the old background and any other
        // status selects the new one.
        if (data.cur) {
            title.setTextColor(0xfffd4109.toInt())
            icon_title.setTextColor(0xFFFFFFFF.toInt())
            bg_layout.setImageResource(R.drawable.task_item_bg_cur)
        } else if (data.status == 1) {
            title.setTextColor(0xff999999.toInt())
            icon_title.setTextColor(0xff00d471.toInt())
            bg_layout.setImageResource(R.drawable.task_item_bg_old)
        } else {
            title.setTextColor(0xff999999.toInt())
            icon_title.setTextColor(0xff212121.toInt())
            bg_layout.setImageResource(R.drawable.task_item_bg_new)
        }
        title.text = data.title
        icon_title.text = data.iconTitle
    }
}
