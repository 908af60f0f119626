/*
 * Makes MagicFaceTemplateServer data Parcelable, so a template can be passed in Intents or
 * Bundles.
 */
package vchat.contacts.magicface

import android.os.Parcel
import android.os.Parcelable

data class MagicFaceTemplate(val id:Long,val title:String,val usedCount:Long, val source:String, val thumb:String, val originUrl:String):Parcelable{
    constructor(server: MagicFaceTemplateServer):this(
        server.id,
        server.title,
        server.usedCount,
        server.source,
        server.thumb,
        server.originUrl)

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a null string fails at the
     * !! with a NullPointerException.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(title)
        parcel.writeLong(usedCount)
        parcel.writeString(source)
        parcel.writeString(thumb)
        parcel.writeString(originUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Delegates to Any, so the output is the class name and hash code, not the field list a data
     * class would generate.
     */
    override fun toString(): String {
        return super.toString()
    }

    /**
     * Parcelable requires this companion to be named CREATOR.
     */
    companion object CREATOR : Parcelable.Creator<MagicFaceTemplate> {
        override fun createFromParcel(parcel: Parcel): MagicFaceTemplate {
            return MagicFaceTemplate(parcel)
        }

        override fun newArray(size: Int): Array<MagicFaceTemplate?> {
            return arrayOfNulls(size)
        }
    }
}
