/*
 * A when expression over this enum must cover all four values or add an else branch.
 */
package com.obvador.familyphoto.ui.customview.template.stickerhost

/** Which edit produced the bitmaps handed back to a canvas. */
enum class BitmapEffect {
    FILTER, BLEND, ADJUST, FREESTYLECHANGEBITMAP
}
