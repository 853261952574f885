/*
 * Wraps a style as a callback that forwards an index and sticker pair unchanged to
 * selectStickerEditAt.
 */
package com.obvador.familyphoto.ui.customview.template

import com.obvador.familyphoto.ui.customview.StickerViewEdit

internal class SelectedStickerRef(private val style: TVFreeStyle) : (Int, StickerViewEdit) -> Unit {
    override fun invoke(index: Int, sticker: StickerViewEdit) {
        style.selectStickerEditAt(index, sticker)
    }
}
