/*
 * Inflates a bad-network error layout into this FrameLayout. When XML attributes are given, it
 * fills the image, the message and the button label from the ErrorView styleable. getBtn exposes
 * the button so that callers can attach a click handler.
 */
package vchat.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import vchat.common.R

class ErrorView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    init {
        LayoutInflater.from(context).inflate(R.layout.bad_net_error_view, this)

        // When the view is built from code with null attrs, the layout keeps its own defaults. The
        // typed array is recycled once it has been read.
        attrs?.let {
            val array = context.obtainStyledAttributes(it, R.styleable.ErrorView, 0, 0)
            val img = array.getDrawable(R.styleable.ErrorView_img)
            findViewById<ImageView>(R.id.image).setImageDrawable(img)
            findViewById<TextView>(R.id.text).let {
                it.text = array.getString(R.styleable.ErrorView_text)
            }
            findViewById<TextView>(R.id.btn).let {
                it.text = array.getString(R.styleable.ErrorView_btn_text)
            }
            array.recycle()
        }
    }

    fun getBtn(): View {
        return findViewById(R.id.btn)
    }

}
