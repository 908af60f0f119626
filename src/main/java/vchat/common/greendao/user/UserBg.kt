/*
 * Holds a user background entry (a type code plus thumbnail and file strings) that Gson reads by
 * the serialized field names and that Android components pass to each other as a Parcelable.
 */
package vchat.common.greendao.user

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

@SuppressLint("ParcelCreator")
data class UserBg(@SerializedName("type") val type: Int, @SerializedName("thumbnail") val thumbnail: String = "", @SerializedName("file") val file: String = "") : Parcelable {

	/**
	 * Reads in the same order writeToParcel writes (int, then two strings), so changing one order
	 * without the other shifts every field.
	 */
	constructor(parcel: Parcel) : this(
			parcel.readInt(),
			parcel.readString()!!,
			parcel.readString()!!)

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeInt(type)
		parcel.writeString(thumbnail)
		parcel.writeString(file)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<UserBg> {
		override fun createFromParcel(parcel: Parcel): UserBg {
			return UserBg(parcel)
		}

		override fun newArray(size: Int): Array<UserBg?> {
			return arrayOfNulls(size)
		}
	}
}
