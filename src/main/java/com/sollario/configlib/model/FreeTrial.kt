/*
 * FreeTrial holds free-trial and article-metering settings and can be passed through an Android
 * Parcel. writeToParcel writes the fields in declaration order, and the private Parcel constructor
 * reads them back in that same order. A nullable Int or Boolean is stored as a presence flag (0 or
 * 1), followed by the value only when the flag is 1. Any change to the fields must be made
 * identically on both sides, or every later read will be shifted.
 */
package com.sollario.configlib.model

import android.os.Parcel
import android.os.Parcelable

data class FreeTrial constructor(
        var title: String?,
        var freepages: Int?,
        var buttontext: String?,
        var description: String?,
        var articlemeteringcss: String?,
        var daystoresetmetering: Int?,
        var resetmeteringondayofmonth: Int?,
        var articlesmeteredlabel: String?,
        var articlespremiumlabel: String?,
        var articlesmeteredbutton: String?,
        var articlespremiumbutton: String?,
        var articlesmeteredlinklabel: String?,
        var articlespremiumlinklabel: String?,
        var showmeteredaspremiumlabels: Boolean?,
        var meterfreearticles: Boolean = false
) : Parcelable {
    /**
     * Kotlin evaluates these arguments left to right, so each read consumes the next value in the
     * order writeToParcel wrote them.
     */
    private constructor(parcelIn: Parcel) : this(
            parcelIn.readString(),
            when {
                // The readInt in the condition reads the presence flag, and the second readInt
                // reads the value. For example, 5 is written as 1, 5 and read back as 5, while
                // null is written as 0 alone, so no value is consumed.
                parcelIn.readInt() == 0 -> null
                else -> parcelIn.readInt()
            },
            parcelIn.readString(),
            parcelIn.readString(),
            parcelIn.readString(),
            when {
                parcelIn.readInt() == 0 -> null
                else -> parcelIn.readInt()
            },
            when {
                parcelIn.readInt() == 0 -> null
                else -> parcelIn.readInt()
            },
            parcelIn.readString(),
            parcelIn.readString(),
            parcelIn.readString(),
            parcelIn.readString(),
            parcelIn.readString(),
            parcelIn.readString(),
            when {
                // The Boolean is stored as a flag and then 1 for true or 0 for false, which gives
                // three states: null, true and false.
                parcelIn.readInt() == 0 -> null
                else -> parcelIn.readInt() != 0
            },
            parcelIn.readInt() != 0
    )

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The flags argument is not used, and the layout does not depend on it.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        when {
            freepages == null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                dest.writeInt(freepages as Int)
            }
        }
        dest.writeString(buttontext)
        dest.writeString(description)
        dest.writeString(articlemeteringcss)
        when {
            daystoresetmetering == null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                dest.writeInt(daystoresetmetering as Int)
            }
        }
        when {
            resetmeteringondayofmonth == null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                dest.writeInt(resetmeteringondayofmonth as Int)
            }
        }
        dest.writeString(articlesmeteredlabel)
        dest.writeString(articlespremiumlabel)
        dest.writeString(articlesmeteredbutton)
        dest.writeString(articlespremiumbutton)
        dest.writeString(articlesmeteredlinklabel)
        dest.writeString(articlespremiumlinklabel)
        when {
            showmeteredaspremiumlabels == null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                dest.writeInt(if (showmeteredaspremiumlabels as Boolean) 1 else 0)
            }
        }
        // Because meterfreearticles is non-null, it is written as a single 1 or 0 with no presence
        // flag, and the constructor reads it back with one readInt.
        dest.writeInt(if (meterfreearticles) 1 else 0)
    }

    class Creator : Parcelable.Creator<FreeTrial> {
        override fun createFromParcel(parcel: Parcel): FreeTrial {
            return FreeTrial(parcel)
        }
        override fun newArray(size: Int): Array<FreeTrial?> {
            return arrayOfNulls<FreeTrial>(size)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<FreeTrial> = Creator()
    }
}
