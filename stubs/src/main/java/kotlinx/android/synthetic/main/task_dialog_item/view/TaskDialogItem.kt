// Stands in for the Kotlin Android Extensions (synthetic view properties) generated for
// layout task_dialog_item, View receivers: one property per view id the code uses.
package kotlinx.android.synthetic.main.task_dialog_item.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import vchat.common.R

val View.icon: ImageView get() = findViewById(R.id.icon)
val View.title: TextView get() = findViewById(R.id.title)
val View.icon_title: TextView get() = findViewById(R.id.icon_title)
val View.bg_layout: ImageView get() = findViewById(R.id.bg_layout)
