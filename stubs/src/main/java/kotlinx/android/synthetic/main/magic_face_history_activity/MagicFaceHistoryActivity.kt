/*
 * What the Kotlin Android Extensions plugin generated for layout magic_face_history_activity: one
 * property per view id the code names, looked up in the activity's content.
 */
package kotlinx.android.synthetic.main.magic_face_history_activity

import android.app.Activity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import vchat.contacts.R

val Activity.refreshLayout: SmartRefreshLayout get() = findViewById(R.id.refreshLayout)
val Activity.recycler_view: RecyclerView get() = findViewById(R.id.recycler_view)
val Activity.empty_view: LinearLayout get() = findViewById(R.id.empty_view)
val Activity.empty_create_one: TextView get() = findViewById(R.id.empty_create_one)
val Activity.create_one: TextView get() = findViewById(R.id.create_one)
