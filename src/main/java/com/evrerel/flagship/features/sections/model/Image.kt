/*
 * Holds one image's metadata, read from JSON by Gson (the aspect_ratio key fills aspectRatio) and
 * passable both through Android Parcels and through Java serialization. writeToParcel and
 * CREATOR.createFromParcel must write and read the fields in the same order and with the same
 * types, because a Parcel is read back by position only.
 */
package com.evrerel.flagship.features.sections.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Image(
    val title: String,
    val url: String,
    @SerializedName("aspect_ratio")
    val aspectRatio: Float,
    val type: String,
    val height: Int,
    val width: Int
) : Serializable, Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(url)
        parcel.writeFloat(aspectRatio)
        parcel.writeString(type)
        parcel.writeInt(height)
        parcel.writeInt(width)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Image> {
        override fun createFromParcel(parcel: Parcel): Image {
            // A null string read from the Parcel becomes an empty string, so a null title, url or
            // type comes back as "".
            return Image(
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readFloat(),
                parcel.readString() ?: "",
                parcel.readInt(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<Image?> {
            return arrayOfNulls(size)
        }
    }
}
