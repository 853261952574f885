/*
 * Category record read from JSON by Gson through the SerializedName keys, and passed between
 * components as a Parcelable.
 */
package com.obvador.familyphoto.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Category(
    @SerializedName("category_name") val categoryName: String,
    @SerializedName("number_frames") val numberFrames: Int,
) : Parcelable {
    /**
     * Private setters leave these fields for Gson, which fills them by reflection.
     */
    @SerializedName("category_index")
    var categoryIndex: Int = 0
        private set

    @SerializedName("id")
    var id: Long = 0
        private set

    @SerializedName("category_logo_url")
    private var categoryLogo: String? = null

    /**
     * Only the name and the frame count cross a parcel, in the order the private constructor reads
     * them back; a copy comes out with categoryIndex 0, id 0 and no logo.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(categoryName)
        parcel.writeInt(numberFrames)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Category> = object : Parcelable.Creator<Category> {
            override fun createFromParcel(parcel: Parcel): Category = Category(parcel)

            override fun newArray(size: Int): Array<Category?> = arrayOfNulls(size)
        }
    }

    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt()
    )
}
