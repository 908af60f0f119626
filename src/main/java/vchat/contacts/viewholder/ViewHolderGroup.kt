/*
 * Row holder for one group chat in a RecyclerView list. Construction inflates the item layout,
 * binds its views with ButterKnife and hides the remark line. The adapter then calls bindGroup to
 * fill the avatar and name, and setSelectedState to switch the selection icon.
 */
package vchat.contacts.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.kevin.core.imageloader.FaceImageView
import vchat.common.model.GroupChatInfo
import vchat.common.util.AvatarGenerator
import vchat.contacts.R
import vchat.contacts.R2

class ViewHolderGroup(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.contacts_item_group_chat, parent, false)) {

    @BindView(R2.id.ivHead)
    lateinit var ivHead:FaceImageView

    @BindView(R2.id.tvName)
    lateinit var tvName:TextView

    @BindView(R2.id.tvRemark)
    lateinit var tvRemark:TextView

    @BindView(R2.id.containerContact)
    lateinit var containerContact: ConstraintLayout

    @BindView(R2.id.ivSelect)
    lateinit var ivSelect: AppCompatImageView

    init {
        // Binding has to run first, because every lateinit view field stays uninitialised until
        // ButterKnife sets it, and touching one earlier throws.
        ButterKnife.bind(this,itemView)
        // bindGroup never sets the remark, so it stays hidden for every group row.
        tvRemark.visibility = View.GONE
    }

    fun bindGroup(group:GroupChatInfo<*>){
        itemView.context.let { con->
            AvatarGenerator.showGroupAvatar(con, ivHead, group)
            tvName.text = group.displayName
        }
    }

    /**
     * Only the icon changes and no selection state is stored here, so the adapter must call this
     * on every bind or a recycled row keeps its old icon.
     */
    fun setSelectedState(select:Boolean){
        if(select)
            ivSelect.setImageResource(R.drawable.contact_icon_send_selected)
        else
            ivSelect.setImageResource(R.drawable.contact_icon_send_unselect)
    }

}
