/*
 * Enumerates aspect ratio choices as a Parcelable enum that is written by constant name and
 * restored with valueOf, so parcels depend on the names and not on the mode numbers.
 */
package com.obvador.familyphoto.data.model.`object`.model

import android.os.Parcel
import android.os.Parcelable

enum class RatioType(private val mode: Int) : Parcelable {
    FREE(0),
    RATIO11(1),
    RATIO45(2),
    RATIOSTOTY(3);

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RatioType> = object : Parcelable.Creator<RatioType> {
            override fun createFromParcel(parcel: Parcel) =
                RatioType.valueOf(parcel.readString()!!)

            // Supplies an array of the requested size for several RatioType values; every entry
            // starts as null.
            override fun newArray(size: Int): Array<RatioType?> = arrayOfNulls(size)
        }
    }
}
