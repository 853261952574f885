/*
 * Enumerates drawing tools and actions as a Parcelable enum; writeToParcel writes the constant
 * name and CREATOR reads it back with valueOf, so the mode number is never parceled.
 */
package com.obvador.familyphoto.data.model.`object`.model

import android.os.Parcel
import android.os.Parcelable

enum class DrawNavigateType(private val mode: Int) : Parcelable {
    PEN(0),
    COLOR(1),
    ERASER(2),
    UNDO(3),
    REDO(4),
    RESET(5),
    CUT(6),
    ZOOM(7);

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DrawNavigateType> =
            object : Parcelable.Creator<DrawNavigateType> {
                override fun createFromParcel(parcel: Parcel) = DrawNavigateType.valueOf(parcel.readString()!!)

                // Returns an array of the requested size filled with nulls, for the framework to
                // fill.
                override fun newArray(size: Int): Array<DrawNavigateType?> = arrayOfNulls(size)
            }
    }
}
