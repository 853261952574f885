/*
 * Wraps a style as a callback that routes a sticker's deletion to the style's onDeleteSticker
 * handler.
 */
package com.obvador.familyphoto.ui.customview.template

import com.obvador.familyphoto.ui.customview.EditableImageView

internal class StickerDeleteRef(private val style: TVFreeStyle) : (EditableImageView) -> Unit {
    override fun invoke(sticker: EditableImageView) {
        style.onDeleteSticker(sticker)
    }
}
