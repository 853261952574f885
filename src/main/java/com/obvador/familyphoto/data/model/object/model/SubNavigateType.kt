/*
 * Lists sub-navigation actions from CLOSE to CUT as a Parcelable enum that is carried by constant
 * name rather than by its private mode value.
 */
package com.obvador.familyphoto.data.model.`object`.model

import android.os.Parcel
import android.os.Parcelable

enum class SubNavigateType(private val mode: Int) : Parcelable {
    CLOSE(0),
    SWAP(1),
    HORIZON(2),
    VERTICAL(3),
    FILTER(4),
    ADJUST(5),
    CHANGE(6),
    ROTATE(7),
    DELETE(8),
    CUT(9);

    override fun describeContents(): Int {
        return 0
    }

    /**
     * flags are ignored; only the name string is written, which matches the single readString in
     * createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SubNavigateType> = object : Parcelable.Creator<SubNavigateType> {
            override fun createFromParcel(parcel: Parcel) =
                SubNavigateType.valueOf(parcel.readString()!!)

            override fun newArray(size: Int): Array<SubNavigateType?> = arrayOfNulls(size)
        }
    }
}
