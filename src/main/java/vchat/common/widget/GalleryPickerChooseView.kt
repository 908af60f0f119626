/*
 * Shows a horizontal strip of photo slots with a counter title and a send button. paths is a
 * fixed-length array of slots, where null or empty means the slot is free. index marks the current
 * slot, which addPath fills and the adapter outlines. Every mutating method changes this state and
 * then calls updateUi, which recounts the filled slots, enables or dims the button, rewrites the
 * title and rebinds the whole list. Until setPaths receives a non-empty array, the view stays
 * hidden and addPath does nothing.
 */
package vchat.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.kevin.core.app.KlCore
import com.kevin.core.imageloader.FaceImageView

import kotlin.math.max
import kotlin.math.min

import vchat.common.R

class GalleryPickerChooseView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val adapter = Adapter(this)
    private var index = 0
    /**
     * setPaths stores the caller's array itself, so writes from addPath, removeAt and compact also
     * show up in that array.
     */
    private var paths: Array<String?> = arrayOf()

    /**
     * Counts filled slots, not the array length.
     */
    private fun getSize(): Int {
        var count = 0
        for (path in paths) {
            if (path != null && path.isNotEmpty()) {
                count++
            }
        }
        return count
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.gallery_picker_choose_view, this)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager =
            LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        visibility = View.GONE
    }

    fun getSendBtn(): View {
        return findViewById(R.id.btn)
    }

    fun selectIndex(i: Int) {
        // Unlike setIndex, this does not clamp, and it scrolls only when the index changes.
        if (index != i) {
            index = i
            updateUi()
            findViewById<RecyclerView>(R.id.recycler_view).smoothScrollToPosition(i)
        }
    }

    fun setIndex(newIndex: Int) {
        // Clamps to a valid slot: with 3 slots, 5 becomes 2 and -1 becomes 0. With no slots, min
        // gives -1 and max lifts it to 0.
        index = max(min(newIndex, paths.size - 1), 0)
        updateUi()
    }

    fun setPaths(newPaths: Array<String?>) {
        paths = newPaths
        if (paths.isNotEmpty()) {
            // Keeps the previous index, clamped to the new length.
            index = max(min(index, newPaths.size - 1), 0)
            updateUi()
            visibility = View.VISIBLE
        } else {
            visibility = View.GONE
        }
    }

    fun removeAt(i: Int) {
        paths[i] = null
        updateUi()
    }

    private fun updateUi() {
        val size = getSize()
        findViewById<TextView>(R.id.btn).isEnabled = size != 0
        findViewById<TextView>(R.id.btn).alpha = if (findViewById<TextView>(R.id.btn).isEnabled) 1f else 0.5f
        findViewById<TextView>(R.id.title).text =
            KlCore.getContext().getString(R.string.choose_your_photos) + " " + size + " - " + paths.size
        adapter.notifyDataSetChanged()
    }

    fun addPath(path: String, autoScroll: Boolean) {
        if (paths.isEmpty()) return
        // Overwrites whatever the current slot holds.
        paths[index] = path
        if (autoScroll) {
            // Advances but stops on the last slot: with 3 slots at index 2 it stays at 2, so the
            // next addPath replaces slot 2.
            index = max(min(index + 1, paths.size - 1), 0)
            findViewById<RecyclerView>(R.id.recycler_view).smoothScrollToPosition(index)
        }
        updateUi()
    }

    // Fills every slot by cycling through the non-empty paths
    fun compact() {
        val newPaths = arrayListOf<String>()
        for (m in paths) {
            if (m != null && m.isNotEmpty()) {
                newPaths.add(m)
            }
        }
        // [a, null, b, null] becomes [a, b, a, b]. This needs at least one filled slot, because
        // the modulo divides by the filled count.
        for (i in paths.indices) {
            paths[i] = newPaths[i % newPaths.size]
        }
        updateUi()
    }

    /**
     * Reads the chooser's private paths and index directly, one row per slot, including empty
     * slots.
     */
    private class Adapter(val chooser: GalleryPickerChooseView) : RecyclerView.Adapter<Adapter.ItemView>() {

        class ItemView(parent: ViewGroup) :
            RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.choose_view_item, parent, false)) {
            val faceImage = itemView.findViewById<FaceImageView>(R.id.face_image_view)
            val closeView = itemView.findViewById<View>(R.id.choose_close)
            val outView = itemView.findViewById<View>(R.id.choose_out)
        }


        override fun getItemCount(): Int {
            return chooser.paths.size
        }

        override fun onBindViewHolder(holder: ItemView, position: Int) {
            holder.faceImage.loadImage(chooser.paths[position])
            // Only the current slot shows its outline.
            holder.outView.visibility = if (chooser.index == position) View.VISIBLE else View.GONE
            holder.closeView.visibility =
                chooser.paths[position]?.let {
                    if (it.isNotEmpty()) View.VISIBLE else View.GONE
                } ?: View.GONE
            // The listeners capture the position at bind time. Every change goes through
            // notifyDataSetChanged, so all rows rebind with fresh positions.
            holder.itemView.setOnClickListener {
                chooser.selectIndex(position)
            }
            holder.closeView.setOnClickListener {
                // Clears the slot to null without shifting the other slots or moving the index.
                chooser.removeAt(position)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemView {
            return ItemView(parent)
        }
    }
}
