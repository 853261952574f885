/*
 * Describes one background option by title string, optional icon and CommonType, and compares and
 * hashes instances over all three fields.
 */
package com.obvador.familyphoto.data.model.`object`.model

import android.graphics.drawable.Drawable

class BackgroundModel (
    val titleResId: String,
    val iconPResId: Drawable?,
    val type: CommonType
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BackgroundModel) return false

        if (titleResId != other.titleResId) return false
        // Drawable does not override equals, so two icons match only when they are the same
        // object.
        if (iconPResId != other.iconPResId) return false
        if (type != other.type) return false

        return true
    }

    override fun hashCode(): Int {
        var result = titleResId.hashCode()
        // A null icon contributes 0, so the hash stays consistent with equals.
        result = 31 * result + (iconPResId?.hashCode() ?: 0)
        result = 31 * result + type.hashCode()
        return result
    }

    override fun toString(): String {
        return "BackgroundModel(titleResId=$titleResId, iconPResId=$iconPResId, type=$type)"
    }
}
