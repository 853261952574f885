/*
 * Sticker stored as a row of the sticker table, keyed by its image URL, and Parcelable so it can
 * pass between screens; categoryName and typeSticker are plain columns with no foreign key.
 */
package com.obvador.familyphoto.data.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "sticker")
data class Sticker(

    val name: String? = null,

    @PrimaryKey(autoGenerate = false)
    val imgUrl: String,

    val imgUrlThumbnail: String? = null,

    val categoryName: String? = null,

    val typeSticker: Int? = null,

) : Parcelable {

    /**
     * Adding a field means writing it here and reading it at the same position in the Parcel
     * constructor; otherwise every later read shifts.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(imgUrl)
        parcel.writeString(imgUrlThumbnail)
        parcel.writeString(categoryName)
        // A leading 0 marks a null value, a leading 1 is followed by the value
        if (typeSticker == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(typeSticker)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Sticker> {
        override fun createFromParcel(parcel: Parcel): Sticker {
            return Sticker(parcel)
        }

        override fun newArray(size: Int): Array<Sticker?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * imgUrl is read with !!, matching its non-null property; the final read happens only when the
     * flag before it is not 0.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
    )

}
