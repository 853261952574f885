/*
 * Lists editor navigation sections and actions as a Parcelable enum that parcels only the constant
 * name, so the mode values, including the gap after EFFECT(19), are never written.
 */
package com.obvador.familyphoto.data.model.`object`.model

import android.os.Parcel
import android.os.Parcelable

enum class NagivateType(private val mode: Int) : Parcelable {
    FRAME(0),
    FILTER(1),
    BLEND(2),
    TEXT(3),
    STICKER(4),
    ADJUST(5),
    PHOTOMIX(6),
    LIGHTFX(7),
    MIRROR(8),
    DRAW(9),
    BACKGROUND(10),
    RATIO(11),
    CUT(12),
    UNDO(13),
    REDO(14),
    RESET(15),
    ERASER(16),
    ADDPHOTO(17),
    STYLE(18),
    EFFECT(19),
    BORDER(22),
    BOKEH(23),
    SPACE(24);

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NagivateType> = object : Parcelable.Creator<NagivateType> {
            // valueOf matches the name exactly; a null string fails at !! and an unknown name
            // throws IllegalArgumentException.
            override fun createFromParcel(parcel: Parcel) =
                NagivateType.valueOf(parcel.readString()!!)

            override fun newArray(size: Int): Array<NagivateType?> = arrayOfNulls(size)
        }
    }
}
