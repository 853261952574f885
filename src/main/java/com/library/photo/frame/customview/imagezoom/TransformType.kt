package com.library.photo.frame.customview.imagezoom

/** A rotate or flip step on a photo slot; RESET undoes the user's zoom, pan and rotation. */
enum class TransformType {
    ROTATE, RESET, ROTATE90, HORIZON, VERTICAL
}
