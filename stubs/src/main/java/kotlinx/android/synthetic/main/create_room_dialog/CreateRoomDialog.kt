/*
 * What the Kotlin Android Extensions plugin generated for layout create_room_dialog: one property
 * per view id the code names, looked up in the dialog's content.
 */
package kotlinx.android.synthetic.main.create_room_dialog

import android.app.Dialog
import android.widget.EditText
import android.widget.TextView
import ch.ielse.view.SwitchView
import vchat.common.R

val Dialog.edit: EditText get() = findViewById(R.id.edit)
val Dialog.live_streams: TextView get() = findViewById(R.id.live_streams)
val Dialog.make_friend: TextView get() = findViewById(R.id.make_friend)
val Dialog.chatting: TextView get() = findViewById(R.id.chatting)
val Dialog.story_shows: TextView get() = findViewById(R.id.story_shows)
val Dialog.switcher: SwitchView get() = findViewById(R.id.switcher)
val Dialog.btn_ok: TextView get() = findViewById(R.id.btn_ok)
