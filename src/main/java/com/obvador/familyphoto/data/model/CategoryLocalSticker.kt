/*
 * Sticker category stored as a row of the category table, keyed by a categoryId the caller
 * supplies, and Parcelable so it can pass between screens.
 */
package com.obvador.familyphoto.data.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "category")
data class CategoryLocalSticker(

    @PrimaryKey(autoGenerate = false)
    val categoryId: String,

    val categoryName: String?,

    val typeSticker: Int? = null,

) : Parcelable {

    /**
     * Fields go out in the order the Parcel constructor reads them: for typeSticker 3 that is id,
     * name, 1, 3.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(categoryId)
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

    companion object CREATOR : Parcelable.Creator<CategoryLocalSticker> {
        override fun createFromParcel(parcel: Parcel): CategoryLocalSticker {
            return CategoryLocalSticker(parcel)
        }

        override fun newArray(size: Int): Array<CategoryLocalSticker?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * The !! matches the non-null categoryId; the flag is read first, and the value only when the
     * flag is not 0.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
    )

}
