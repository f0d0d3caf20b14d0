/*
 * A selectable sub-topic parceled by hand: writeToParcel writes id, title and flag, and Creator
 * reads them back in the same order, so both must change together.
 */
package com.dorbeza.model

import android.os.Parcel
import android.os.Parcelable

data class SubTopic(
    var subTopicId:String,
    var subTopic:String,
    var isSelected:Boolean
):Parcelable{

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(subTopicId)
        dest.writeString(subTopic)
        // The flag is stored as 1 or 0, and createFromParcel treats any nonzero value as true.
        dest.writeInt(if (isSelected) 1 else  0)
    }

    class Creator : Parcelable.Creator<SubTopic> {
        override fun createFromParcel(parcel: Parcel): SubTopic {
            // Throws if either string was written as null.
            return SubTopic(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() !=0)
        }

        override fun newArray(size: Int): Array<SubTopic?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SubTopic> = Creator()
    }

}
