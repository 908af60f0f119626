/*
 * Shows a duration as hours, minutes and seconds, with one digit image for each position. The
 * constructor inflates the layout and reads optional attributes. The colour attribute tints every
 * digit and separator image. The hour and label attributes can hide the hour group and the text
 * labels. updateTime splits a millisecond count into two-digit fields and picks a digit image for
 * each one, which gives a fixed-width clock face.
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

class TimeCountView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * Indexed directly by a digit value, so every lookup must be in the range 0 to 9.
     */
    private val digitImages = arrayOf(
            R.mipmap.count_no_0,
            R.mipmap.count_no_1,
            R.mipmap.count_no_2,
            R.mipmap.count_no_3,
            R.mipmap.count_no_4,
            R.mipmap.count_no_5,
            R.mipmap.count_no_6,
            R.mipmap.count_no_7,
            R.mipmap.count_no_8,
            R.mipmap.count_no_9
    )

    init {
        LayoutInflater.from(context).inflate(R.layout.voice_time_count_view, this)

        attrs?.let {
            context.obtainStyledAttributes(attrs, R.styleable.TimeCountView, 0, 0).let {
                // -1 is the default when the attribute is missing, so a colour whose value equals
                // -1 also leaves the images untinted.
                val color = it.getColor(R.styleable.TimeCountView_colorFilter, -1)
                if (color != -1) {
                    findViewById<ImageView>(R.id.hour_0).setColorFilter(color)
                    findViewById<ImageView>(R.id.hour_1).setColorFilter(color)
                    findViewById<ImageView>(R.id.s_0).setColorFilter(color)
                    findViewById<ImageView>(R.id.min_0).setColorFilter(color)
                    findViewById<ImageView>(R.id.min_1).setColorFilter(color)
                    findViewById<ImageView>(R.id.s_1).setColorFilter(color)
                    findViewById<ImageView>(R.id.sec_0).setColorFilter(color)
                    findViewById<ImageView>(R.id.sec_1).setColorFilter(color)
                }

                // Hours are shown unless the attribute is explicitly false; hiding removes both
                // hour digits and the separator after them.
                if (!it.getBoolean(R.styleable.TimeCountView_show_hour, true)) {
                    findViewById<ImageView>(R.id.hour_0).visibility = View.GONE
                    findViewById<ImageView>(R.id.hour_1).visibility = View.GONE
                    findViewById<ImageView>(R.id.s_0).visibility = View.GONE
                }

                if (!it.getBoolean(R.styleable.TimeCountView_show_des, true)) {
                    findViewById<TextView>(R.id.text_hour).visibility = View.GONE
                    findViewById<TextView>(R.id.text_min).visibility = View.GONE
                    findViewById<TextView>(R.id.text_sec).visibility = View.GONE
                }

                // Released inside the attrs block, after every attribute has been read.
                it.recycle()
            }
        }

    }

    /**
     * Duration is in milliseconds and must be non-negative, because a negative remainder would
     * index below 0. Example: 3,725,000 ms gives 3725 seconds, so sec = 5, min = 62 % 60 = 2 and
     * hours = 1, which shows 01:02:05. Hours wrap at 24, so 25 hours shows 01.
     */
    fun updateTime(duration: Long) {
        val sec = (duration / 1000 % 60).toInt()
        val min = (duration / 1000 / 60 % 60).toInt()
        val hours = (duration / 1000 / 60 / 60 % 24).toInt()
        findViewById<ImageView>(R.id.hour_0).setImageResource(digitImages[hours / 10])
        findViewById<ImageView>(R.id.hour_1).setImageResource(digitImages[hours % 10])
        findViewById<ImageView>(R.id.min_0).setImageResource(digitImages[min / 10])
        findViewById<ImageView>(R.id.min_1).setImageResource(digitImages[min % 10])
        findViewById<ImageView>(R.id.sec_0).setImageResource(digitImages[sec / 10])
        findViewById<ImageView>(R.id.sec_1).setImageResource(digitImages[sec % 10])
    }


}
