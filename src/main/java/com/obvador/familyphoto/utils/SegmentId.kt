/*
 * Parses the digits between the outer underscores of a name.
 */
package com.obvador.familyphoto.utils

/**
 * The number between the first and the last '_' of a cutout scene name, e.g. 3 for
 * "framecutout/cut_3_a.webp": how many persons the scene holds. Null when there is none.
 */
fun String.parseSegmentId(): Int? {
    val start = indexOf('_')
    val end = lastIndexOf('_')
    // "cut_a.webp" has a single '_', so null; "cut_x_a" yields "x", which is not a number, so also
    // null.
    if (start < 0 || end <= start) return null
    return substring(start + 1, end).toIntOrNull()
}
