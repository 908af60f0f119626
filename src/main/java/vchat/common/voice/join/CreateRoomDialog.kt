/*
 * Shows a dialog pinned to the top of the screen where the user types a room name, picks one of
 * four categories and sets a switch, then hands those three values to the given callback. A local
 * `selected` variable is shared by three closures: `switchCategory` writes it, `checkBtn` reads it
 * with the name field to enable or dim the OK button, and the OK handler reads it again before
 * submitting. Each category tap and each text change re-runs `checkBtn`, and the final call in
 * `init` sets the button's starting state.
 */
package vchat.common.voice.join

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatDialog
import androidx.core.widget.doAfterTextChanged
import com.kevin.core.utils.LogUtil
import kotlinx.android.synthetic.main.create_room_dialog.*
import vchat.common.R
import vchat.common.voice.selectedCategory

/**
 * 创建voice房间弹窗
 */
class CreateRoomDialog(
    context: Context,
    private val onSubmit: OnSubmit
) : AppCompatDialog(
    context,
    R.style.CommonTopDialogTheme
) {
    interface OnSubmit {
        fun submit(name: String, category: Int, openSwitch: Int)
    }

    /**
     * The layout must be set first, because the view references below look up views in this
     * content.
     */
    init {
        setContentView(R.layout.create_room_dialog)

        val window = window
        val params = window?.attributes
        // The resize mode lets the keyboard shrink the window instead of covering it, and the
        // hidden state keeps the keyboard closed when the dialog opens.
        window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
        )

        params?.gravity = Gravity.TOP
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        // The changed params take effect only once they are assigned back to the window.
        window?.attributes = params

        // This stays null until a category is picked, and while it is null the OK button cannot
        // enable.
        var selected: Int? = null

        val checkBtn = {
            LogUtil.d("yaocheng", "${edit.text.toString()} $selected")
            with(btn_ok) {
                // A name of only spaces trims to empty, so "   " with category 3 still gives alpha
                // 0.3 and a disabled button.
                val enable = edit.text.trim().isNotEmpty() and (selected != null)
                alpha = if (enable) 1f else 0.3f
                isEnabled = enable
            }
        }

        // categories: 2 make friend, 3 chatting, 4 story shows, 5 live streams
        val switchCategory: (Int) -> Unit = { index ->
            when (index) {
                4 -> {
                    live_streams.isSelected = false
                    make_friend.isSelected = false
                    chatting.isSelected = false
                    story_shows.isSelected = true
                }
                2 -> {
                    live_streams.isSelected = false
                    make_friend.isSelected = true
                    chatting.isSelected = false
                    story_shows.isSelected = false
                }
                3 -> {
                    live_streams.isSelected = false
                    make_friend.isSelected = false
                    chatting.isSelected = true
                    story_shows.isSelected = false
                }
                5 -> {
                    live_streams.isSelected = true
                    make_friend.isSelected = false
                    chatting.isSelected = false
                    story_shows.isSelected = false
                }
                else -> {
                    live_streams.isSelected = false
                    make_friend.isSelected = false
                    chatting.isSelected = false
                    story_shows.isSelected = false
                }
            }
            selected = index
            checkBtn()
        }

        val clickListener = View.OnClickListener { v ->
            when (v.id) {
                R.id.live_streams -> switchCategory(5)
                R.id.make_friend -> switchCategory(2)
                R.id.chatting -> switchCategory(3)
                R.id.story_shows -> switchCategory(4)
            }
        }

        with(edit) {
            // The button state is re-checked after every edit.
            doAfterTextChanged { checkBtn() }
            clearFocus()
        }
        live_streams.setOnClickListener(clickListener)
        make_friend.setOnClickListener(clickListener)
        chatting.setOnClickListener(clickListener)
        story_shows.setOnClickListener(clickListener)
        // The switch starts opened, so a submit sends 1 unless the user turns it off.
        switcher.setOpened(true)
        // When the shared `selectedCategory` holds a value, that category is preselected, and this
        // also sets `selected`.
        selectedCategory?.let { switchCategory(it) }

        btn_ok.setOnClickListener {
            val input = edit.text.trim()
            val cat = selected
            // The same conditions as `checkBtn` are tested again here, so a click never submits an
            // empty name or a null category.
            if (input.isNotEmpty() && cat != null) {
                onSubmit.submit(input.toString(), cat, if (switcher.isOpened()) 1 else 0)
            }
        }
        // With an empty name the button starts disabled at 0.3 alpha.
        checkBtn()
    }
}
