package com.obvador.familyphoto.ui.customview.template

import com.obvador.familyphoto.ui.customview.BaseStickerView

/**
 * Named function object forwarding a sticker to frame.onDeleteSticker; invoke only delegates.
 */
internal class DeleteStickerRef(
    private val frame: TVFrame
) : (BaseStickerView) -> Unit {
    fun invokeDeleteSticker(p0: BaseStickerView) {
        frame.onDeleteSticker(p0)
    }

    override fun invoke(p0: BaseStickerView) {
        invokeDeleteSticker(p0)
    }
}
