/*
 * Holds text styling settings and makes them Parcelable, so they can be passed through Android
 * bundles and intents. writeToParcel writes the fields in a fixed order, and the Parcel
 * constructor reads them back in that same order. Any field that is added or reordered must
 * therefore change in both places together. The CREATOR companion object lets Android rebuild
 * instances from a parcel through that constructor.
 */
package com.obvador.familyphoto.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

data class TextItem (
    var text: String? = null,
    var textSize: Float? = null,
    var font: String? = null,
    var color: Int? = null,
    var colorSeekbar: Int? = null,
    var colorSeekbarOffset: Int? = null,
    var colorShadow: Int = 0,
    var colorShadowSeekbar: Int = 0,
    var colorShadowSeekbarOffset: Int = 0
) : Parcelable {
    constructor(parcel: Parcel) : this(
        text = parcel.readString(),
        textSize = parcel.readInt().takeIf { it != 0 }?.let { parcel.readFloat() },
        font = parcel.readString(),
        color = parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() },
        colorSeekbar = parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() },
        colorSeekbarOffset = parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() },
        colorShadow = parcel.readInt(),
        colorShadowSeekbar = parcel.readInt(),
        colorShadowSeekbarOffset = parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        // Nullable values are preceded by a presence flag (1) or written as a single 0
        textSize?.let {
            parcel.writeInt(1)
            parcel.writeFloat(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(font)
        color?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        colorSeekbar?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        colorSeekbarOffset?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        // The shadow fields are non-null, so they are written bare, without a presence flag.
        parcel.writeInt(colorShadow)
        parcel.writeInt(colorShadowSeekbar)
        parcel.writeInt(colorShadowSeekbarOffset)
    }

    override fun describeContents(): Int {
        // No file descriptors are written, so no content flags are reported.
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TextItem> {
        override fun createFromParcel(parcel: Parcel): TextItem {
            return TextItem(parcel)
        }

        override fun newArray(size: Int): Array<TextItem?> {
            return arrayOfNulls(size)
        }
    }

    // Deep copy through a JSON round trip
    fun copy(): TextItem {
        return Gson().toJson(this, TextItem::class.java).run {
            Gson().fromJson<TextItem>(this, TextItem::class.java)
        }
    }
}
