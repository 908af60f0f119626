/*
 * Declares a view holder over IGalleryEntry that adds nothing to ViewHolderGallery.
 */
package vchat.common.picker

import android.view.View

internal class ViewHolderCamera(view: View, galleryPickerAdapter: GalleryPickerAdapter) : ViewHolderGallery<GalleryPickerContract.IGalleryEntry>(view, galleryPickerAdapter)
