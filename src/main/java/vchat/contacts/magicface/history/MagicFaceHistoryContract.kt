/*
 * Declares the view and presenter contract for the history screen, together with the MagicFace
 * item that Gson maps from the JSON fields user_face_url and url.
 */
package vchat.contacts.magicface.history

import com.google.gson.annotations.SerializedName

import vchat.common.mvp.ForegroundPresenter
import vchat.common.mvp.ForegroundView
import vchat.common.mvp.LocaleException

class MagicFaceHistoryContract {
    interface View : ForegroundView {
        /**
         * data is the whole list loaded so far, not just the newest page. isLoadMore says which
         * refresh-layout action to finish.
         */
        fun showMagicFaces(data: List<MagicFace>, hasMore: Boolean, isLoadMore: Boolean)
        fun showError(e: LocaleException, isLoadMore: Boolean)
    }

    abstract class Presenter : ForegroundPresenter<View>() {
        abstract fun loadFirstPage()
        abstract fun loadNextPage()
    }

    data class MagicFace(
            @SerializedName("user_face_url") val user_face_url:String,
            @SerializedName("url") val url: String
    )
}
