package com.library.photo.frame.customview.imagezoom

/** The partner half of a mirror: told how far the other half was dragged. */
interface MirrorCallback {
    fun onMirrorScroll(distanceX: Float, distanceY: Float)
}
