/*
 * Describes a frame read from JSON, with its image URLs, frame count, coordinate entries and
 * isDownload flag, and flattens it into a Parcel. writeToParcel and the Parcel constructor must
 * keep the same field order. Nested DataCoordinates are written by their own writeToParcel and
 * read back through their CREATOR.
 */
package com.obvador.familyphoto.data.remote.response

import android.os.Parcel
import android.os.Parcelable
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

data class MoreFrame(
    @PrimaryKey(autoGenerate = false)
    val id: String,
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("image_thumbnail_url")
    val imageThumbnail: String? = null,
    @SerializedName("image_url")
    var imageUrl: String? = null,
    @SerializedName("number_frame")
    val numberFrame: Int = 0,
    @SerializedName("data_coordinates")
    val dataCoordinates: List<DataCoordinates>? = null,
    var isDownload: Int
) : BaseResponse(), Parcelable {
    /**
     * Reads fields in the same order that writeToParcel writes them, and because id is non-null, a
     * null string read here throws at the !!.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        // Presence flag, then size and items
        if (parcel.readInt() == 0) {
            null
        } else {
            // The size is read only after a nonzero flag. For example, flag 1 and size 2 are
            // followed by two DataCoordinates records.
            val size = parcel.readInt()
            ArrayList<DataCoordinates>(size).apply {
                for (i in 0 until size) {
                    add(DataCoordinates.CREATOR.createFromParcel(parcel))
                }
            }
        },
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(imageThumbnail)
        parcel.writeString(imageUrl)
        parcel.writeInt(numberFrame)
        // Writes 0 for a null list, or else 1, the count and then each item, so a null list and an
        // empty list (1, 0) stay distinct after reading.
        val coordinates = dataCoordinates
        if (coordinates == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(coordinates.size)
            for (item in coordinates) {
                item.writeToParcel(parcel, flags)
            }
        }
        // isDownload goes last, matching the final readInt in the Parcel constructor.
        parcel.writeInt(isDownload)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MoreFrame> {
        override fun createFromParcel(parcel: Parcel): MoreFrame {
            return MoreFrame(parcel)
        }

        override fun newArray(size: Int): Array<MoreFrame?> {
            return arrayOfNulls(size)
        }
    }
}
