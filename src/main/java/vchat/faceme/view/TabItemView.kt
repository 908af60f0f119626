/*
 * A tab item that inflates an icon, a title, a red dot, an unread counter and a recommend label,
 * then exposes setters for each. XML attributes can set the title, the icon and the title color
 * when it is built. setNumber switches between the dot and the counter. The two visibility setters
 * differ in whether the hidden view keeps its space.
 */
package vchat.faceme.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import vchat.common.widget.UnreadTextView
import vchat.faceme.R

class TabItemView(context: Context, attrs: AttributeSet?) : ConstraintLayout(
    context, attrs) {
    private val titleView: TextView
    private val redDot: ImageView
    private val unreadView: UnreadTextView
    private val iconView: AppCompatImageView
    private val recommendView: AppCompatTextView

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_tab_icon, this)
        iconView = findViewById(R.id.image)
        titleView = findViewById(R.id.title)
        redDot = findViewById(R.id.red_dot)
        unreadView = findViewById(R.id.unread_text)
        recommendView = findViewById(R.id.tv_recommend)
        if (attrs != null) {
            // Index 2 of the styleable holds the title, index 0 the icon resource and index 1 the
            // text color list. The color defaults to selector_tab_text_color when the attribute is
            // absent.
            val ta = context.obtainStyledAttributes(attrs,
                R.styleable.TabItemView, 0, 0);
            setTitle(ta.getString(2))
            setIcon(ta.getResourceId(0, 0))
            val colorStateList = ContextCompat.getColorStateList(context, ta.getResourceId(1, R.color.selector_tab_text_color))
            if (colorStateList != null) {
                setTextColor(colorStateList)
            }
            // The typed array must be recycled after its last read, so all three attributes are
            // fetched before this.
            ta.recycle()
        }
    }

    fun setTitle(title: CharSequence?) {
        titleView.text = title
    }

    fun setTitle(@StringRes title: Int) {
        setTitle(context.resources.getString(title))
    }

    fun setIcon(@DrawableRes icon: Int) {
        iconView.setImageResource(icon)
    }

    fun setIcon(repository: Drawable?) {
        iconView.setImageDrawable(repository)
    }

    fun setTextColor(colorStateList: ColorStateList) {
        titleView.setTextColor(colorStateList)
    }

    /**
     * null hides both indicators. Zero or a negative number shows only the plain red dot. A
     * positive number shows only the counter: setNumber(5) hides the dot and passes 5 to the
     * unread view.
     */
    fun setNumber(number: Int?) {
        if (number == null) {
            redDot.visibility = View.GONE
            unreadView.visibility = View.GONE
        } else if (number <= 0) {
            redDot.visibility = View.VISIBLE
            unreadView.visibility = View.GONE
        } else {
            redDot.visibility = View.GONE
            unreadView.visibility = View.VISIBLE
            unreadView.setNumber(number)
        }
    }

    fun setRecommendCounts(recCounts: String){
        recommendView.text=recCounts
    }

    /**
     * GONE removes the label from layout, so constrained siblings may shift.
     */
    fun setRecommendVisible(isVisible:Boolean){
        recommendView.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * INVISIBLE hides the icon but keeps its space, so the title does not move.
     */
    fun setIconVisible(isVisible:Boolean){
        iconView.visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
    }
}
