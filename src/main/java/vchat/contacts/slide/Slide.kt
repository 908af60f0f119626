/*
 * Describes one slide template that Gson parses and that is passed between screens as a
 * Parcelable, and maps it to files in a folder named by its id. Every path goes through getFile in
 * Data.kt, so each access also makes sure the slide root and its .nomedia entry exist. For
 * example, id 7 resolves to the root's "7" folder, with "cache" and "source" under it. sourceDir
 * creates its folder on demand, while cacheDir does not.
 */
package vchat.contacts.slide

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.kevin.core.app.KlCore
import com.kevin.core.utils.DensityUtil
import com.kevin.core.utils.MD5
import com.kevin.core.utils.ThreadChecker
import java.io.File

class Slide(
        @SerializedName("id") val id: Int,
        @SerializedName("image_count") val imageCount: Int,
        @SerializedName("name") val name: String,
        @SerializedName("preview_video") val previewVideo: String,
        @SerializedName("preview_image") val previewImage: String,
        @SerializedName("source") val source: String
) : Parcelable {

    private val dir: File
        get() = getFile(id.toString())

    /**
     * Appends image-resize parameters that ask for the pixel size of 96dp in height and 72dp in
     * width at the current context's density.
     */
    val previewUrl: String
    get() = previewImage + "?x-oss-process=image/resize,h_" +
            DensityUtil.dpToPx(KlCore.getContext(), 96f) +
            ",w_" +
            DensityUtil.dpToPx(KlCore.getContext(), 72f)

    val cacheDir: File
        get() = File(dir, "cache")

    val sourceDir: File
        get() {
            val sourceDir = File(dir, "source")
            if (!sourceDir.exists()) {
                sourceDir.mkdirs()
            }
            return sourceDir
        }

    /**
     * Named by the MD5 of the source URL, so a slide whose source changes gets a new file rather
     * than reusing an old one; the file sits beside sourceDir, not inside it.
     */
    val sourceFile: File
        get() {
            ThreadChecker.check()
            return File(dir, "source_" + MD5.md5(source) + ".data")
        }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other would shift every later field.
     */
    constructor(source: Parcel) : this(source.readInt(), source.readInt(), source.readString(), source.readString(), source.readString(), source.readString())

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Exact class comparison, so null or any other type is unequal before the cast.
        if (Slide::class.java != other?.javaClass) return false

        val image = other as Slide?

        if (id != image!!.id) return false
        if (imageCount != image.imageCount) return false
        if (name != image.name) return false
        if (previewVideo != image.previewVideo) return false
        if (previewImage != image.previewImage) return false
        return source == image.source
    }

    override fun hashCode(): Int {
        // Combines the same six fields that equals compares, so equal slides hash equally.
        var result = id
        result = 31 * result + imageCount
        result = 31 * result + name.hashCode()
        result = 31 * result + previewVideo.hashCode()
        result = 31 * result + previewImage.hashCode()
        result = 31 * result + source.hashCode()
        return result
    }

    override fun toString(): String {
        return super.toString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeInt(imageCount)
        dest.writeString(name)
        dest.writeString(previewVideo)
        dest.writeString(previewImage)
        dest.writeString(source)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Slide> = object : Parcelable.Creator<Slide> {
            override fun createFromParcel(source: Parcel): Slide {
                return Slide(source)
            }

            override fun newArray(size: Int): Array<Slide?> {
                return arrayOfNulls(size)
            }
        }
    }
}
