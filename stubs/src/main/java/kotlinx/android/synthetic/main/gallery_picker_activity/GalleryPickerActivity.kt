// Stands in for the Kotlin Android Extensions (synthetic view properties) generated for
// layout gallery_picker_activity: one property per view id the code uses.
package kotlinx.android.synthetic.main.gallery_picker_activity

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import vchat.common.R
import vchat.common.widget.GalleryPickerChooseView

val Activity.choose_view: GalleryPickerChooseView get() = findViewById(R.id.choose_view)
val Activity.recycler_view: RecyclerView get() = findViewById(R.id.recycler_view)
val Activity.recycler_view_folder: RecyclerView get() = findViewById(R.id.recycler_view_folder)
val Activity.sliding_layout: SlidingUpPanelLayout get() = findViewById(R.id.sliding_layout)
val Activity.close: View get() = findViewById(R.id.close)
val Activity.group: View get() = findViewById(R.id.group)
val Activity.toolbar_title: TextView get() = findViewById(R.id.toolbar_title)
