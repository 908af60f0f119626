package vchat.contacts.photowall

import vchat.common.greendao.user.UserBg
import vchat.common.mvp.ForegroundPresenter
import vchat.common.mvp.ForegroundView

/**
 * The photo wall editor: nine slots of profile backgrounds (photos or videos), each chosen from
 * the device and uploaded, saved together as the user's background list.
 */
interface PhotoWallContract {

    /**
     * A slot at [position]: [bg] is what it shows (a stored background, or a local file being
     * uploaded) and [uploadedBg] the upload's result.
     */
    class Item(val position: Int, var bg: UserBg?, var uploadedBg: UserBg?) {
        var isUploading = false
        var progress = 0

        /**
         * What the slot saves: the uploaded background, else the stored one.
         */
        val resultBg: UserBg?
            get() = uploadedBg ?: bg
    }

    interface View : ForegroundView {
        fun updateItem(item: Item)
        fun onSaveSuccess()
    }

    abstract class Presenter : ForegroundPresenter<View>() {
        abstract fun hasChanges(): Boolean
        abstract fun load()
        abstract fun save()
        abstract fun chooseItem(choose: Item)
        abstract fun setChosenBackground(userBg: UserBg)
        abstract fun clearItem(item: Item)
    }
}
