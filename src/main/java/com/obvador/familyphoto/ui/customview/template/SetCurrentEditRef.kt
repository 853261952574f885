package com.obvador.familyphoto.ui.customview.template

import com.obvador.familyphoto.ui.customview.BaseStickerView

/**
 * Named function object forwarding a sticker to frame.setCurrentEdit; invoke only delegates.
 */
internal class SetCurrentEditRef(
    private val frame: TVFrame
) : (BaseStickerView) -> Unit {
    fun invokeSetCurrentEdit(p0: BaseStickerView) {
        frame.setCurrentEdit(p0)
    }

    override fun invoke(p0: BaseStickerView) {
        invokeSetCurrentEdit(p0)
    }
}
