/*
 * What the Kotlin Android Extensions plugin generated for layout magic_face_maker_activity: one
 * property per view id the code names, looked up in the activity's content.
 */
package kotlinx.android.synthetic.main.magic_face_maker_activity

import android.app.Activity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.cameraview.CameraView
import vchat.contacts.R

val Activity.camera_view: CameraView get() = findViewById(R.id.camera_view)
val Activity.preview: ImageView get() = findViewById(R.id.preview)
val Activity.camera_dissmis: ImageView get() = findViewById(R.id.camera_dissmis)
val Activity.camera_btn_layout: FrameLayout get() = findViewById(R.id.camera_btn_layout)
val Activity.start: ImageView get() = findViewById(R.id.start)
val Activity.preview_btn_layout: LinearLayout get() = findViewById(R.id.preview_btn_layout)
val Activity.preview_btn_retake: TextView get() = findViewById(R.id.preview_btn_retake)
val Activity.preview_btn_done: TextView get() = findViewById(R.id.preview_btn_done)
