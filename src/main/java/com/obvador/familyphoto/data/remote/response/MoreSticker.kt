/*
 * Gson maps this sticker entry, and id is the only required field, while isLocalRes has no JSON
 * key and defaults to false.
 */
package com.obvador.familyphoto.data.remote.response

import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

data class MoreSticker(
    @PrimaryKey(autoGenerate = false)
    val id: String,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("image_url")
    val imgUrl: String? = null,
    @SerializedName("image_thumbnail_url")
    val imgUrlThumbnail: String? = null,
    val isLocalRes: Boolean? = false
) : BaseResponse()
