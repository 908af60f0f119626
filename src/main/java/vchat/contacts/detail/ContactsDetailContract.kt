/*
 * Defines the contract for the contact detail screen between its presenter and its view. The
 * presenter loads a user by id or account, blocks and unblocks that user and loads VIP info. The
 * view receives an Item pairing the user with an optional TagVoice, or is told the user was not
 * found.
 */
package vchat.contacts.detail

import vchat.common.entity.ChatTag
import vchat.common.greendao.user.User
import vchat.common.manager.VipManager
import vchat.common.mvp.ForegroundPresenter
import vchat.common.mvp.ForegroundView

interface ContactsDetailContract {
    abstract class Presenter : ForegroundPresenter<View>() {
        abstract fun loadUser(userId: Long?, account: String?)

        abstract fun blockUser()

        abstract fun loadVipInfo()

        abstract fun unblockUser()
    }

    class Item(val user: User, val tagVoice: TagVoice?) {
    }

    class TagVoice(val tag: ChatTag, val sound: String, val duration: Int) {

    }

    interface View : ForegroundView {
        fun onUserNotFound()

        fun showItem(item: Item)

        fun showUserInfo(user: User?, vipInfo: VipManager.VipInfo?)
    }
}
