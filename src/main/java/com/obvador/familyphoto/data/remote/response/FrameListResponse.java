/*
 * Gson reads the count and results keys into these fields. getFrames returns the stored list
 * itself, which stays empty when results is absent.
 */
package com.obvador.familyphoto.data.remote.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public final class FrameListResponse {

    @SerializedName("count")
    private int numberCount;

    @SerializedName("results")
    private final List<MoreFrame> frameList = new ArrayList<>();

    public final List<MoreFrame> getFrames() {
        return this.frameList;
    }

}
