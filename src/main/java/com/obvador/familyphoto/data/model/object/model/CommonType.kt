/*
 * Lists background kinds as a Parcelable enum that is parceled by constant name, so renaming a
 * constant breaks reading values written under the old name.
 */
package com.obvador.familyphoto.data.model.`object`.model

import android.os.Parcel
import android.os.Parcelable

enum class CommonType(private val mode: Int) : Parcelable {
    GALLERY(0),
    COLOR(1),
    WHITE(2),
    BLUR(3),
    TEXTURE(4),
    GRADIENT(5);

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CommonType> = object : Parcelable.Creator<CommonType> {
            // valueOf throws IllegalArgumentException for an unknown name, and !! throws if the
            // string read back is null.
            override fun createFromParcel(parcel: Parcel) = CommonType.valueOf(parcel.readString()!!)

            override fun newArray(size: Int): Array<CommonType?> = arrayOfNulls(size)
        }
    }
}
