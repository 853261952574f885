/*
 * Carries two nullable strings, data and center, read from JSON, and lets them pass between
 * Android components as a Parcelable.
 */
package com.obvador.familyphoto.data.remote.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class DataCoordinates(
    @SerializedName("data") var data: String? = null,
    @SerializedName("center") var center: String? = null
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()
    )

    /**
     * Writes data and then center, and the Parcel constructor reads them in that order, so
     * reordering one side swaps the fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(data)
        parcel.writeString(center)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds the creator through this CREATOR name, and it rebuilds objects through the
     * Parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<DataCoordinates> {
        override fun createFromParcel(parcel: Parcel): DataCoordinates {
            return DataCoordinates(parcel)
        }

        override fun newArray(size: Int): Array<DataCoordinates?> {
            return arrayOfNulls(size)
        }
    }
}
