/*
 * Describes one drawing-toolbar item by title string, icon resource and DrawNavigateType, and
 * compares and hashes instances over all three fields.
 */
package com.obvador.familyphoto.data.model.`object`.model

class DrawNavigateModel (
    val titleResId: String,
    val iconPResId: Int,
    val type: DrawNavigateType
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DrawNavigateModel) return false

        if (titleResId != other.titleResId) return false
        if (iconPResId != other.iconPResId) return false
        if (type != other.type) return false

        return true
    }

    override fun hashCode(): Int {
        var result = titleResId.hashCode()
        // The int icon id is added as is: a title hash of 5 and an icon of 7 give 31*5+7 = 162
        // before the type is mixed in.
        result = 31 * result + iconPResId
        result = 31 * result + type.hashCode()
        return result
    }

    override fun toString(): String {
        return "DrawNavigateModel(titleResId=$titleResId, iconPResId=$iconPResId, type=$type)"
    }
}
