/*
 * Parcelable filter entry with a name, a resource string, a position, a progress value and a
 * FilterType. writeToParcel and FilterItemCreator share one fixed field order, and the type is
 * carried as its name.
 */
package com.library.photo.frame.filter

import android.os.Parcel
import android.os.Parcelable

data class FilterItem(var filterName: String?=null, var filterRes: String?=null, var pos: Int=0, override var progress:Int = 0, val filterType: FilterType):CommonItem(progress) {







    /**
     * Does not call the base, so progress is written once, after pos.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
out.writeString(filterName)
        out.writeString(filterRes)
        out.writeInt(pos)
        out.writeInt(progress)
        out.writeString(filterType.name)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<FilterItem> =  FilterItemCreator()
    }
private class FilterItemCreator:Parcelable.Creator<FilterItem>{
    override fun createFromParcel(source: Parcel): FilterItem {
        // Reads back in the exact write order: two strings, two ints, then the type name.
        return FilterItem(
            source.readString(),
            source.readString(),
            source.readInt(),
            source.readInt(),
            FilterType.valueOf(source.readString()!!)
        )
    }

    override fun newArray(size: Int): Array<FilterItem?> {
        return arrayOfNulls(size)
    }

}
}
