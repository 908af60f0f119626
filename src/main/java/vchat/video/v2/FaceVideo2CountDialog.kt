/*
 * Bottom dialog that shows a countdown as a number and a circular progress ring, and it cannot be
 * cancelled. Views are looked up by id on each call instead of being stored. The owner sets the
 * continue action with setContinueListener and pushes each tick through updateCount. Only the
 * arrow or the continue button closes the dialog.
 */
package vchat.video.v2

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import vchat.common.widget.CircleProgressView
import vchat.common.widget.ShadowLayout
import vchat.video.R

class FaceVideo2CountDialog(context: Context?) : AppCompatDialog(context, R.style.CommonBottomDialogTheme) {

  init {
    super.setContentView(R.layout.face_video_2_count_dialog_layout)
    findViewById<CircleProgressView>(R.id.progress)!!.run {
      setTheme(0xffff3232.toInt())
    }
    setCancelable(false)
    setCanceledOnTouchOutside(false)
    findViewById<ImageView>(R.id.arrow)!!.setOnClickListener {
      dismiss()
    }
  }

  fun setContinueListener(continueListener: Function0<Unit>) {
    findViewById<ShadowLayout>(R.id.btn_ok)!!.setOnClickListener {
      continueListener()
      dismiss()
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Layout parameters are applied in onCreate, once the window exists, so the dialog fills the
    // width and sits at the screen bottom.
    window?.run {
      val lp = attributes
      lp.gravity = Gravity.BOTTOM
      lp.width = WindowManager.LayoutParams.MATCH_PARENT
      lp.height = WindowManager.LayoutParams.WRAP_CONTENT
      attributes = lp
    }
  }

  fun updateCount(count: Int, progress: Float) {
    findViewById<CircleProgressView>(R.id.progress)?.run {
      this.progress = progress
    }
    findViewById<TextView>(R.id.count_view)?.run {
      text = "$count"
    }
  }
}
