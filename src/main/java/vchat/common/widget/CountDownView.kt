/*
 * Inflates a count-down layout into this ConstraintLayout and keeps its voice image, count-down
 * text and message text. reset puts them back in their starting state: voice level 20, the cancel
 * hint shown, the image visible and the count-down text hidden. init calls it only after the three
 * views are found. onMeasure gives the view a 120dp default on any side that its parent measures
 * as AT_MOST.
 */
package vchat.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.blankj.utilcode.util.SizeUtils

import vchat.common.R

class CountDownView(context:Context,attr:AttributeSet?): ConstraintLayout(context,attr) {

    private val voiceImage :VoiceImageView
    private val countDownText: TextView
    private val messageText : TextView

    /**
     * Only reset sets this here, and it then passes the value to the voice image.
     */
    private var voiceLevel = 0.0

    fun reset(){
        voiceLevel = 20.0
        voiceImage.setVoice(voiceLevel)
        messageText.text = context.getString(R.string.common_cancel_by_finger)
        voiceImage.visibility = View.VISIBLE
        countDownText.visibility = View.GONE
    }

    init {
        val layout = LayoutInflater.from(context).inflate(R.layout.common_dialog_count_down,this,true)

        voiceImage = layout.findViewById(R.id.iv_voice)
        countDownText = layout.findViewById(R.id.tv_count_down_str)
        messageText = layout.findViewById(R.id.tv_message)
        // Must follow the findViewById calls, because reset writes to all three views.
        reset()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = SizeUtils.dp2px(120f)
        val width = SizeUtils.dp2px(120f)
        // 宽和高都不匹配父容器的情况下，默认大小是 width X height
        // 宽不匹配
        // 高不匹配
        // 高和宽都匹配，用默认的处理方式(比如设置了具体的值)
        when{
            // With wrap_content on both sides, both specs usually arrive as AT_MOST, and each side
            // is then fixed at exactly 120dp, whatever the content or the parent's limit.
            MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST &&
                    MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST -> {
                super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
            }
            MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST -> {
                super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec)
            }
            MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST -> {
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
            }
            else -> {
                super.onMeasure(widthMeasureSpec,heightMeasureSpec)
            }
        }
    }

}
