/*
 * Scroll container that first measures normally. If its inner ConstraintLayout with id group comes
 * out shorter than the container, it measures that child again with the container's own width and
 * height specs, so short content can be sized to the full view.
 */
package vchat.contacts.widget

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import vchat.contacts.R

class DetailMatchView(context: Context, attrs: AttributeSet?) : NestedScrollView(context, attrs) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if(findViewById<ConstraintLayout>(R.id.group).measuredHeight<measuredHeight)
            findViewById<ConstraintLayout>(R.id.group).measure(widthMeasureSpec, heightMeasureSpec)
    }
}
