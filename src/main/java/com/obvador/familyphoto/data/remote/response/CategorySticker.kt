/*
 * Gson maps JSON keys onto these fields through SerializedName, and isDownloaded has no key and
 * defaults to false.
 */
package com.obvador.familyphoto.data.remote.response

import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * name has no default, so it is the only required constructor argument, and it carries the
 * primary-key annotation.
 */
data class CategorySticker(
    @SerializedName("id") val id: String? = null,
    @SerializedName("name") @PrimaryKey(autoGenerate = false) val name: String,
    @SerializedName("priority") val priority: Int? = null,
    @SerializedName("logo_url") val logoUrl: String? = null,
    @SerializedName("logo_thumbnail_url") val logoUrlThumbnail: String? = null,
    val isDownloaded: Boolean = false
)
