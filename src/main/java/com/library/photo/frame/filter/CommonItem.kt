/*
 * Base Parcelable for filter items that holds only a progress value. Its creator restores a plain
 * CommonItem, so subclasses need their own writeToParcel and CREATOR to carry their extra fields.
 */
package com.library.photo.frame.filter

import android.os.Parcel
import android.os.Parcelable

/**
 * Subclasses override progress with their own mutable copy, which they parcel.
 */
open class CommonItem(open var progress:Int =0) : Parcelable {

    /**
     * Returns 0 because the parcel holds no special contents such as file descriptors.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(progress)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CommonItem> =  CommonItemCreator()
    }

    private class CommonItemCreator:Parcelable.Creator<CommonItem>{
        override fun createFromParcel(source: Parcel): CommonItem {
            // Only progress is read, matching writeToParcel here.
            return CommonItem(source.readInt())
        }

        override fun newArray(size: Int): Array<CommonItem?> {
            return arrayOfNulls(size)
        }

    }
}
