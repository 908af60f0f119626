/*
 * Holds the nine slots the presenter reports through updateItem and draws them in a three-column
 * grid. Tapping a slot first tells the presenter which slot was chosen. It then opens the system
 * picker, and the picked file is handed back as a new background for that slot. Back asks before
 * discarding when the presenter reports changes, and a successful save closes the screen.
 */
package vchat.contacts.photowall

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.kevin.core.imageloader.FaceImageView
import java.io.File
import vchat.common.greendao.user.UserBg
import vchat.common.mvp.ForegroundActivity
import vchat.common.widget.dialog.DialogBtnListener
import vchat.common.widget.dialog.TipsDialog
import vchat.contacts.R

/**
 * Edits the photo wall: a slot's tap picks a photo or video from the device (uploaded at once),
 * its cross empties it, and "save" stores the wall as the profile's backgrounds.
 */
@Route(path = "/contacts/photowall")
class PhotoWallActivity : ForegroundActivity<PhotoWallContract.Presenter>(), PhotoWallContract.View {

    /**
     * One entry per wall slot, indexed by position, with nine slots in all. An entry stays null
     * until the presenter reports it, and a null slot cannot be tapped.
     */
    private val items = arrayOfNulls<PhotoWallContract.Item>(9)
    private val adapter = Adapter()

    override fun createPresenter(): PhotoWallContract.Presenter {
        return PhotoWallPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.contacts_photo_wall_activity)
        findViewById<View>(R.id.back).setOnClickListener { onBackPressed() }
        findViewById<View>(R.id.save).setOnClickListener { presenter.save() }
        val recycler = findViewById<RecyclerView>(R.id.recycler_view)
        recycler.layoutManager = GridLayoutManager(this, 3)
        recycler.adapter = adapter
        presenter.load()
    }

    /**
     * Positions outside 0..8 are ignored rather than throwing.
     */
    override fun updateItem(item: PhotoWallContract.Item) {
        if (item.position in items.indices) {
            items[item.position] = item
            adapter.notifyItemChanged(item.position)
        }
    }

    override fun onSaveSuccess() {
        finish()
    }

    /**
     * With changes pending, "keep" only dismisses the dialog, while "discard" closes the screen
     * without saving.
     */
    override fun onBackPressed() {
        if (!presenter.hasChanges()) {
            super.onBackPressed()
            return
        }
        val builder = TipsDialog.newBuilder()
        builder.setTitle(getString(R.string.contacts_photo_wall_leave))
        builder.setCancelable(true)
        builder.setOkText(getString(R.string.contacts_photo_wall_keep))
        builder.setCancelText(getString(R.string.contacts_photo_wall_discard))
        builder.setCancelListener(object : DialogBtnListener<TipsDialog> {
            override fun onClick(dialog: TipsDialog, v: View?): Boolean {
                finish()
                return false
            }
        })
        builder.create(this).show()
    }

    private fun pick(item: PhotoWallContract.Item) {
        // The presenter must know the slot before the picker returns, since setChosenBackground
        // carries no position.
        presenter.chooseItem(item)
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "*/*"
        intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "video/*"))
        startActivityForResult(intent, REQUEST_PICK)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && uri != null) {
            // Type 1 is a video. Any other or unknown MIME type is treated as a photo (0).
            val type = if (contentResolver.getType(uri)?.startsWith("video") == true) 1 else 0
            presenter.setChosenBackground(UserBg(type, "", localPath(uri, type)))
        }
    }

    /**
     * A picked content is copied into the cache, since the upload reads a file.
     */
    private fun localPath(uri: Uri, type: Int): String {
        // A file URI is already a readable path. Content URIs are copied instead.
        if (uri.scheme == "file") {
            return uri.path ?: ""
        }
        // A timestamped name keeps successive picks from overwriting each other, and the extension
        // follows the type: ".mp4" for 1, ".jpg" otherwise.
        val file = File(cacheDir, "wall_${System.currentTimeMillis()}" + if (type == 1) ".mp4" else ".jpg")
        contentResolver.openInputStream(uri)?.use { input ->
            file.outputStream().use { input.copyTo(it) }
        }
        return file.path
    }

    private inner class Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.contacts_photo_wall_item, parent, false)
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            val bg = item?.bg
            val image = holder.itemView.findViewById<FaceImageView>(R.id.image)
            val progress = holder.itemView.findViewById<TextView>(R.id.progress)
            val delete = holder.itemView.findViewById<ImageView>(R.id.delete)
            if (bg != null) {
                // A video shows its thumbnail when it has one, else its file. Http covers load as
                // URLs, and anything else loads as a local path.
                val cover = if (bg.type == 1 && bg.thumbnail.isNotEmpty()) bg.thumbnail else bg.file
                if (cover.startsWith("http")) image.loadUrl(cover) else image.loadPath(cover)
            } else {
                image.setImageDrawable(null)
            }
            progress.visibility = if (item != null && item.isUploading) View.VISIBLE else View.GONE
            progress.text = "${item?.progress ?: 0}%"
            // The cross appears only on a filled slot that is not uploading, so an upload in
            // progress cannot be cleared.
            delete.visibility = if (bg != null && item?.isUploading == false) View.VISIBLE else View.GONE
            delete.setOnClickListener { item?.let { presenter.clearItem(it) } }
            holder.itemView.setOnClickListener {
                // Taps during an upload are ignored.
                if (item != null && !item.isUploading) pick(item)
            }
        }
    }

    companion object {
        /**
         * Matches the pick result in onActivityResult.
         */
        private const val REQUEST_PICK = 4101
    }
}
