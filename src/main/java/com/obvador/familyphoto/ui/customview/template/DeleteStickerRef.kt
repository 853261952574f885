package com.obvador.familyphoto.ui.customview.template

import com.obvador.familyphoto.ui.customview.EditableImageView
import com.obvador.familyphoto.ui.customview.StickerViewEdit

/**
 * Named function object forwarding a deleted sticker to its canvas: frame.onDeleteSticker, or for a
 * freestyle photo style.deleteStickerAt with its index. invoke only delegates.
 */
internal class DeleteStickerRef : (EditableImageView) -> Unit, (Int, StickerViewEdit) -> Unit {
    private var frame: TVFrame? = null
    private var style: TVFreeStyle? = null

    constructor(frame: TVFrame) {
        this.frame = frame
    }

    constructor(style: TVFreeStyle) {
        this.style = style
    }

    fun invokeDeleteSticker(sticker: EditableImageView) {
        frame?.onDeleteSticker(sticker)
    }

    override fun invoke(sticker: EditableImageView) {
        invokeDeleteSticker(sticker)
    }

    /**
     * Wraps deleteStickerAt, passing the index and sticker through unchanged.
     */
    override fun invoke(index: Int, sticker: StickerViewEdit) {
        style?.deleteStickerAt(index, sticker)
    }
}
