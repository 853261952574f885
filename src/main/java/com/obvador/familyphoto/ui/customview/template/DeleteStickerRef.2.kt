package com.obvador.familyphoto.ui.customview.template

import com.obvador.familyphoto.ui.customview.StickerViewEdit

/**
 * Wraps onDeleteSticker, passing the index and sticker through unchanged.
 */
internal class DeleteStickerRef(private val style: TVFreeStyle) : (Int, StickerViewEdit) -> Unit {
    override fun invoke(index: Int, sticker: StickerViewEdit) {
        style.onDeleteSticker(index, sticker)
    }
}
