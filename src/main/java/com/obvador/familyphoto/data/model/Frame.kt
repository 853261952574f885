/*
 * Frame template stored as a row of the frame table and sent between screens as a Parcelable. Room
 * maps the camel-case properties to the snake-case ColumnInfo names. The thumbnail URL is the
 * primary key, so two frames with the same thumbnail URL are one row.
 */
package com.obvador.familyphoto.data.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.NonNull
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "frame")
data class Frame(

    val name: String? = null,

    @NonNull
    @PrimaryKey
    @ColumnInfo(name = "url_thumb")
    val urlThumb: String,

    @ColumnInfo(name = "data_coordinate")
    val dataCoordinate: String? = null,

    @ColumnInfo(name = "url_download")
    val urlDownload: String? = null,

    @ColumnInfo(name = "number_frame")
    val numberFrame: Int? = null,

    val identify: String? = null,

    ) : Parcelable {

    /**
     * Write order must stay matched to the Parcel constructor: name, thumbnail URL, coordinates,
     * download URL, frame-count flag and value, identify.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(urlThumb)
        parcel.writeString(dataCoordinate)
        parcel.writeString(urlDownload)
        // A leading 0 marks a null value, a leading 1 is followed by the value
        if (numberFrame == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(numberFrame)
        }
        parcel.writeString(identify)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Frame> {
        override fun createFromParcel(parcel: Parcel): Frame {
            return Frame(parcel)
        }

        override fun newArray(size: Int): Array<Frame?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * For numberFrame 4 the parcel holds 1 then 4, and this reads back 4; for null it holds only
     * 0, so the next read is identify.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
    )

}
