/*
 * Wraps a style as a one-argument callback that passes each sticker to its selectStickerEdit.
 */
package com.obvador.familyphoto.ui.customview.template

import com.obvador.familyphoto.ui.customview.StickerViewEdit

internal class DumpStickerSelectRef(
    private val style: TVFreeStyle
) : (StickerViewEdit) -> Unit {

    override fun invoke(sticker: StickerViewEdit) {
        style.selectStickerEdit(sticker)
    }
}
