/*
 * Process-wide singleton holding a mutable failure counter and a fixed list of font files that
 * screens share.
 */
package com.obvador.familyphoto

/**
 * count: interstitial load failures since the last close (DialogHost retries only the first).
 * fonts: the text panel's font files under assets/fonts, in the order the font pager lists them.
 */
object AdCounter {
    var count = 0

    @JvmField
    val fonts = arrayOf("roboto.ttf", "robotobold.ttf", "robotoitalic.ttf")
}
