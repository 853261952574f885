package com.library.photo.frame.customview.imagezoom

/**
 * How a drag may move the photo: freely (DEFAULT), along one axis (HORIZONTAL, VERTICAL, used by
 * the mirror halves) or only as far as the photo stays inside the view (KEEP_INSIDE).
 */
enum class DirectionType {
    DEFAULT, HORIZONTAL, VERTICAL, KEEP_INSIDE
}
