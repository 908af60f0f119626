/*
 * Shows a user's background photos and videos as a two-column grid of square tiles. setUser turns
 * the user's backgrounds into gallery entries, or into a single avatar placeholder. setData adds
 * or removes child views until their count matches, then bindChildren loads each tile, shows a
 * play badge where needed and wires a tap to open the gallery. onMeasure sizes the cells from the
 * width alone, and onLayout places them row by row. The mediaItems list is shared by binding and
 * by the click handlers.
 */
package vchat.contacts.widget

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.kevin.core.app.KlCore
import com.kevin.core.imageloader.FaceImageView
import com.kevin.core.utils.DensityUtil
import com.kevin.core.utils.LogUtil
import vchat.common.entity.MediaGalleryInfo
import vchat.common.greendao.user.User
import vchat.common.greendao.user.UserBg
import vchat.common.widget.mediagallery.MediaGalleryActivity
import vchat.contacts.R

class UserBgPreviewForDetail(context: Context, attrs: AttributeSet?) :
    ViewGroup(context, attrs) {
    private var mediaItems: ArrayList<MediaGalleryInfo?> = ArrayList()

    companion object {
        // Eight dp in pixels, computed once from the application context and shared by measuring
        // and layout.
        private val edgeSpacing = DensityUtil.dpToPx(KlCore.getContext(), 8f)
    }

    /**
     * A res URI built from the default avatar drawable's resource id, used when the user has no
     * avatar.
     */
    private fun getDefault(): String {
        return Uri.Builder()
            .scheme("res")
            .path("${R.drawable.default_avatar}")
            .build()
            .toString()
    }

    private fun setData(data: List<MediaGalleryInfo>) {
        mediaItems.clear()
        mediaItems.addAll(data)
        var requestLayout = false
        // Example: 5 entries and 2 children add 3 views, while 1 entry and 3 children remove 2
        // views starting at index 1. Existing children are kept and only rebound.
        val childNeedDiff =
            mediaItems.size - childCount
        if (childNeedDiff > 0) {
            repeat(childNeedDiff) {
                addItemView()
            }
            requestLayout = true
        } else if (childNeedDiff < 0) {
            removeViews(childCount + childNeedDiff, -childNeedDiff)
            requestLayout = true
        }
        bindChildren(requestLayout)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val count = childCount
        (0 until count).forEach {
            val child = getChildAt(it)
            // Even indices sit against the left edge and odd ones against the right edge, each
            // inset by two spacings. Row it/2 starts at row*(spacing+size), so index 3 gets top =
            // spacing + size.
            if (it % 2 == 0) {
                val childLeft = edgeSpacing * 2
                val childRight = childLeft + child.measuredWidth
                val childTop = edgeSpacing * (it / 2) + child.measuredHeight * (it / 2)
                child.layout(childLeft, childTop, childRight, childTop + child.measuredHeight)
            } else {
                val childRight = (r - l) - edgeSpacing * 2
                val childLeft = childRight - child.measuredWidth
                val childTop = edgeSpacing * (it / 2) + child.measuredHeight * (it / 2)
                child.layout(childLeft, childTop, childRight, childTop + child.measuredHeight)
            }

        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Two spacings on each outer edge plus one between the columns makes five. Example: width
        // 1080 and spacing 24 give (1080-120)/2 = 480.
        val childSize =
            (MeasureSpec.getSize(widthMeasureSpec) - (edgeSpacing * 5)) / 2
        val count = childCount
        // Number of rows is count/2 rounded up, so an odd last item gets its own row.
        var line = if (count % 2 == 0) {
            count / 2
        } else {
            count / 2 + 1
        }

        val childMeasureSpec =
            MeasureSpec.makeMeasureSpec(childSize, MeasureSpec.EXACTLY)
        (0 until count).forEach {
            val child = getChildAt(it)
            child.measure(childMeasureSpec, childMeasureSpec)
        }
        if (line > 0) {
            setMeasuredDimension(
                MeasureSpec.getSize(widthMeasureSpec),
                childSize * line + --line * edgeSpacing
            )
        } else {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 0)
        }
    }

    fun setUser(user: User) {
        setData(buildMediaList(user))

    }

    private fun bindChildren(requestLayout: Boolean) {
        val count = childCount
        (0 until count).forEach { index ->
            val child = getChildAt(index)
            val imageView = child.findViewById<FaceImageView>(R.id.face_image_view)
            val playView = child.findViewById<View>(R.id.play)
            if (mediaItems.getOrNull(index)?.isVideo == true) {
                playView.visibility = View.VISIBLE
            } else {
                playView.visibility = View.GONE
            }
            // Prefers a non-empty thumbnail, then a non-empty video URL, and otherwise passes null
            // to the loader.
            val url =
                if (mediaItems.getOrNull(index)?.thumbnail != null && mediaItems.getOrNull(index)?.thumbnail?.isNotEmpty() == true) {
                    mediaItems.getOrNull(index)?.thumbnail
                } else if (mediaItems.getOrNull(index)?.videoUrl != null && mediaItems.getOrNull(index)?.videoUrl?.isNotEmpty() == true) {
                    mediaItems.getOrNull(index)?.videoUrl
                } else {
                    null
                }
            LogUtil.log("devlog",url.toString())
            imageView.loadImage(url)
            // The listener captures this index and hands over the same list instance, which a
            // later setData clears and refills.
            child.setOnClickListener {
                MediaGalleryActivity.launch(
                    context,
                    mediaItems as ArrayList<MediaGalleryInfo>, index
                )
            }
        }
        // A new layout pass is requested only when the child count changed. Rebinding alone keeps
        // the sizes.
        if (requestLayout)
            requestLayout()
    }

    private fun addItemView() {
        // Inflated without a parent, so the item's root layout params are not applied and its size
        // comes only from onMeasure's exact specs.
        addView(
            LayoutInflater.from(context)
                .inflate(R.layout.contacts_detail_activity_bg_pic_item, null)
        )
    }

    private fun buildMediaList(user: User): ArrayList<MediaGalleryInfo> {
        val bgs: Array<UserBg>? = user.getBackground_img()
        val mediaItems = ArrayList<MediaGalleryInfo>()
        // With no backgrounds there is a single entry holding the avatar URL, or the default
        // resource URI when the avatar is empty.
        if (bgs.isNullOrEmpty()) {
            //加默认头像占位
            val url = if(user.avatar.isNullOrEmpty()) getDefault() else user.avatar
            mediaItems.add(MediaGalleryInfo("", url, 0))
            LogUtil.log("devlog","头像")
        } else {
            bgs.forEach {

                // Type 0 and type 1 pass file, thumbnail and the matching 0 or 1 through. Any
                // other type adds no entry.
                when (it.type) {
                    0->{
                        mediaItems.add(MediaGalleryInfo(it.file, it.thumbnail, 0))
                        LogUtil.log("devlog","照片"+it.file + " " + it.thumbnail)
                    }
                    1 ->{
                        mediaItems.add(
                            MediaGalleryInfo(
                                it.file,
                                it.thumbnail,
                                1
                            )
                        )
                        LogUtil.log("devlog","视频" + it.file + " " + it.thumbnail)
                    }

                }

            }
        }
        return mediaItems
    }
}
