/*
 * Fills a square media gallery with a user's background items. If the user has no background, it
 * falls back to the avatar or to a bundled default image. Gallery entries are built first and then
 * handed to the gallery together with the fragment manager.
 */
package vchat.common.widget

import android.content.Context
import android.net.Uri
import android.util.AttributeSet

import androidx.fragment.app.FragmentManager

import vchat.common.R
import vchat.common.entity.MediaGalleryInfo
import vchat.common.greendao.user.User
import vchat.common.widget.mediagallery.MediaGalleryView

class UserBgPreview : MediaGalleryView {

    /**
     * Runs after the superclass constructor and fixes the gallery's aspect ratio to 1:1.
     */
    init {
        setRatio(1.0F)
    }

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)


    /**
     * Builds a res-scheme URI whose path is the default avatar's numeric resource id.
     */
    private fun getDefault() = Uri.Builder()
            .scheme("res")
            .path(R.drawable.default_avatar.toString())
            .build()
            .toString()


    fun showUser(user: User, fragmentManager: FragmentManager) {
        setMediaList(buildGalleryInfos(user), fragmentManager)
    }

    /**
     * A null or empty background list yields exactly one type-0 entry with an empty file and the
     * avatar as its image. Otherwise each item of type 0 or 1 maps to an entry of the same type,
     * and items of any other type are dropped.
     */
    private fun buildGalleryInfos(user: User): ArrayList<MediaGalleryInfo> {
        val background_img = user.background_img
        val galleryInfos = ArrayList<MediaGalleryInfo>()
        if (background_img == null || background_img.isEmpty()) {
            var userAvatar = if (user.avatar.isNullOrEmpty()) getDefault() else user.avatar
            galleryInfos.add(MediaGalleryInfo("", userAvatar, 0))
        } else {
            background_img.forEach {
                when (it.type) {
                    0 -> {
                        galleryInfos.add(MediaGalleryInfo(it.file, it.thumbnail, 0))
                    }
                    1 -> {
                        galleryInfos.add(MediaGalleryInfo(it.file, it.thumbnail, 1))
                    }

                }
            }
        }
        return galleryInfos
    }

}
