/*
 * Parcelable blend entry holding an optional name and resource, a progress value and a BlendType.
 * writeToParcel and BlendItemCreator must keep the same field order: name, null flag, resource if
 * present, progress, then the type's name, which is restored through BlendType.valueOf.
 */
package com.library.photo.frame.filter

import android.os.Parcel
import android.os.Parcelable

data class BlendItem(
    var blendName: String? = null,
    var blendRes: Int? = null,
    override var progress: Int =0,
    val blendType: BlendType
) : CommonItem(progress) {





    /**
     * Writes every field itself without calling the base, so progress appears only once in the
     * parcel.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(blendName)
        // A 0/1 flag precedes the value so a null resource can be restored
        val res = blendRes
        if (res == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(res)
        }
        out.writeInt(progress)
        out.writeString(blendType.name)
    }
    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<BlendItem> =  BlendItemCreator()
    }

    class BlendItemCreator:Parcelable.Creator<BlendItem>{
        override fun createFromParcel(source: Parcel): BlendItem {
            // Arguments are read in write order; the resource int is read only when its flag is 1,
            // so a null resource takes up just one int (0) in the stream.
            return BlendItem(
                source.readString(),
                if (source.readInt() == 0) null else source.readInt(), // Handle nullable Int
                source.readInt(),
                BlendType.valueOf(source.readString()!!)
            )
        }

        override fun newArray(size: Int): Array<BlendItem?> {
            return arrayOfNulls(size)
        }

    }
}
