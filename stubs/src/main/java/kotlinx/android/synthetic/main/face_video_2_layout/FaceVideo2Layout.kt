/*
 * What the Kotlin Android Extensions plugin generated for layout face_video_2_layout: one property
 * per view id the code names, looked up in the activity's content.
 */
package kotlinx.android.synthetic.main.face_video_2_layout

import android.app.Activity
import vchat.common.player.SvgaQueuePlayer
import vchat.video.R
import vchat.video.v2.FaceVideo2MessageView
import vchat.video.v2.FaceVideo2OptionView
import vchat.video.v2.FaceVideo2VideoView

val Activity.face_video_video_view: FaceVideo2VideoView get() = findViewById(R.id.face_video_video_view)
val Activity.face_video_option_layout: FaceVideo2OptionView get() = findViewById(R.id.face_video_option_layout)
val Activity.recycler_view: FaceVideo2MessageView get() = findViewById(R.id.recycler_view)
val Activity.svga_player: SvgaQueuePlayer get() = findViewById(R.id.svga_player)
