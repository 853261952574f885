/*
 * Gson target for a count and a results list. The list starts empty, so a missing results key
 * leaves it empty rather than null.
 */
package com.obvador.familyphoto.data.remote.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public final class CategoryStickerResponse {

    @SerializedName("count")
    private int numberCount;

    @SerializedName("results")
    private final List<CategorySticker> categoryStickers = new ArrayList<>();

}
