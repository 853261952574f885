/*
 * Example: red (255, 0, 0) at ratio 0.5 gives [255, 127.5, 127.5], which toColorInt truncates to
 * 127 for green and blue.
 */
package com.obvador.familyphoto.utils

import android.graphics.Color

/** An [r, g, b] palette entry (0..255 each) as a colour int. */
fun FloatArray.toColorInt(): Int = Color.rgb(this[0].toInt(), this[1].toInt(), this[2].toInt())

/**
 * Mixes this colour with white: ratio 1 gives white, ratio 0 the colour itself. Returns the
 * [r, g, b] channels, 0..255 each.
 */
fun Int.blendColor(ratio: Float): FloatArray {
    val r = Color.red(this)
    val g = Color.green(this)
    val b = Color.blue(this)
    return floatArrayOf(
        r + (255 - r) * ratio,
        g + (255 - g) * ratio,
        b + (255 - b) * ratio
    )
}
