/*
 * Contact row view that inflates its layout into itself. setData then fills the name, avatar,
 * signature and detail child views from one User, each found by id on every call.
 */
package vchat.contacts.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import vchat.common.greendao.user.User
import vchat.common.widget.UserAvatarView
import vchat.common.widget.UserDetailView
import vchat.common.widget.UserNameView
import vchat.contacts.R

class UserItem(context: Context?,attrs: AttributeSet?) : ConstraintLayout(context, attrs){

    init {
        // Because this view is the root, the layout's children attach directly to it, which is
        // where setData's lookups search.
        LayoutInflater.from(context).inflate(R.layout.contacts_home_item_user_in,this)
    }


    fun setData(user:User){
        findViewById<UserNameView>(R.id.name).text = user.getShowRemarkName()
        // The colour is an opaque ARGB dark grey passed together with the user.
        findViewById<UserNameView>(R.id.name).setVipUserColor(user, 0xFF212121.toInt())
        findViewById<UserAvatarView>(R.id.header).setUser(user)
        findViewById<UserAvatarView>(R.id.header).setVipLogoSize(22, 22)
        findViewById<TextView>(R.id.sign).text = user.getSignOrDefault()
        findViewById<UserDetailView>(R.id.detail).bindUser(user, true)


    }
}
