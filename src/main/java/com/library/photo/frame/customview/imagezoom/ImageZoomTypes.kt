package com.library.photo.frame.customview.imagezoom

object ImageZoomTypes {
    /**
     * How the photo is first fitted to the view: NONE keeps its size, FIT_TO_SCREEN fits it
     * inside, FIT_IF_BIGGER shrinks it only when larger, HORIZONTAL/VERTICAL cover the view (or the
     * full mirror size) so it can slide along that axis.
     */
    enum class DisplayType {
        NONE, FIT_TO_SCREEN, FIT_IF_BIGGER, HORIZONTAL, VERTICAL
    }
}
