/*
 * Gson maps the JSON keys number_frames and categories onto these fields. If a key is absent,
 * getNumberFrames returns 0 and getCategories returns null.
 */
package com.obvador.familyphoto.data.remote.response;

import com.google.gson.annotations.SerializedName;
import com.obvador.familyphoto.data.model.Category;

import java.util.List;

public final class CategoryResponse {
    @SerializedName("number_frames")
    private int numberFrames;

    @SerializedName("categories")
    private List<Category> categoryList;

    public final int getNumberFrames() {
        return numberFrames;
    }

    public final List<Category> getCategories() {
        return this.categoryList;
    }
}
