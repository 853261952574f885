package com.obvador.familyphoto.ui.customview.template

import com.obvador.familyphoto.ui.customview.BaseStickerView

/**
 * Calls the onDeleteSticker overload that takes only a sticker, not the indexed one.
 */
internal class StickerDeleteRef(private val style: TVFreeStyle) : (BaseStickerView) -> Unit {
    override fun invoke(sticker: BaseStickerView) {
        style.onDeleteSticker(sticker)
    }
}
