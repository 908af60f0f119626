/*
 * Shows gallery picker cells in a RecyclerView and keeps the list in an AsyncListDiffer, which
 * diffs each submitted list off the main thread and redraws only the positions that changed. Item
 * count, view type and binding all read the differ's current list, so they always agree with the
 * list that was last applied. Each entry's view type picks its holder and layout, and every holder
 * is built with a reference to this adapter.
 */
package vchat.common.picker

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import vchat.common.R
import vchat.common.picker.GalleryPickerContract.IGalleryEntry

class GalleryPickerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Both callbacks use equals. An entry whose compared fields change is therefore seen as a
     * removal plus an insertion, not as a change. Camera entries don't override equals, so they
     * match only the same instance.
     */
    private val asyncListDiffer =
        AsyncListDiffer(this, object : DiffUtil.ItemCallback<IGalleryEntry>() {

            override fun areItemsTheSame(oldItem: IGalleryEntry, newItem: IGalleryEntry): Boolean {
                return isEqual(oldItem, newItem)
            }

            override fun areContentsTheSame(
                oldItem: IGalleryEntry,
                newItem: IGalleryEntry
            ): Boolean {
                return isEqual(oldItem, newItem)
            }

            private fun isEqual(a: Any?, b: Any?): Boolean {
                return a == b
            }
        })

    var itemClickListener: OnRecyclerViewItemClickListener? = null
        private set

    fun setOnItemClickListener(onRecyclerViewItemClickListener: OnRecyclerViewItemClickListener) {
        itemClickListener = onRecyclerViewItemClickListener
    }

    /**
     * AsyncListDiffer ignores a list that is the same instance as its current one, so a caller
     * must pass a new list for changes to show.
     */
    fun submitData(data: List<IGalleryEntry>) {
        asyncListDiffer.submitList(data)
    }


    override fun getItemCount(): Int {
        return asyncListDiffer.currentList.size
    }

    override fun getItemViewType(position: Int): Int {
        return asyncListDiffer.currentList[position].viewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders that aren't a ViewHolderGallery are left unbound.
        if (holder is ViewHolderGallery<*>) {
            val item = asyncListDiffer.currentList[position]
            holder.bind(item, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Types 0 and 1 have their own layouts. Any other value, including the camera tiles' 2 and
        // 3, falls through to the camera layout.
        when (viewType) {
            // image entry
            0 -> {
                return ViewHolderImage(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.gallery_pick_item_image, parent, false),
                    this
                )
            }
            // video entry
            1 -> {
                return ViewHolderVideo(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.gallery_pick_item_video, parent, false),
                    this
                )
            }
            else -> {
                return ViewHolderCamera(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.gallery_pick_camera, parent, false),
                    this
                )
            }
        }

    }


    interface OnRecyclerViewItemClickListener {
        fun onItemClick(data: IGalleryEntry, position: Int)
    }
}
