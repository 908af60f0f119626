/*
 * Shows a dialog that the user cannot cancel. It gives the user's diamond balance and the private
 * call charge, and shows the avatar of the user being called. The constructor inflates the layout
 * and looks up the views once, and bind then fills them in. bind also wires the two buttons, and
 * each one runs its callback before it dismisses the dialog.
 */
package vchat.video.v2

import android.content.Context
import android.widget.TextView
import com.kevin.core.app.KlCore
import com.kevin.core.imageloader.FaceImageView
import vchat.common.R
import vchat.common.greendao.user.UserBase
import vchat.common.widget.dialog.BaseDialog
import android.view.View

class FaceVideo2CallChargeDialog(context: Context) : BaseDialog(context) {
    private val avatarView: FaceImageView?
    private val titleView: TextView?
    private val contentView: TextView?
    private val confirmButton: View?
    private val closeButton: View?

    init {
        setContentView(R.layout.dialog_videocallcharge)
        setCanceledOnTouchOutside(false)
        // Neither back nor an outside tap closes the dialog, so the buttons wired in bind are the
        // only ways out.
        setCancelable(false)

        avatarView = findViewById(R.id.user_avatar)
        titleView = findViewById(R.id.dialog_title)
        contentView = findViewById(R.id.content)
        confirmButton = findViewById(R.id.btn_ok)
        closeButton = findViewById(R.id.iv_close)
    }

    /**
     * Every view is reached through a safe call, so a view missing from the layout is simply
     * skipped. Calling bind again replaces both click listeners.
     */
    fun bind(user: UserBase, privateCallCharge: Long, diamonds: Long, onContinue: () -> Unit, onClose: () -> Unit) {
        avatarView?.let { it.loader().placeholder(R.drawable.default_avatar).load(user.thumbnailAvatar) }
        titleView?.text = KlCore.getContext().getString(R.string.you_have_diamonds, diamonds)
        contentView?.text = KlCore.getContext().getString(R.string.privat_call_charge, privateCallCharge)
        confirmButton?.setOnClickListener {
            onContinue()
            dismiss()
        }
        closeButton?.setOnClickListener {
            onClose()
            dismiss()
        }
    }
}
