package com.obvador.familyphoto.ui.customview.template

import com.obvador.familyphoto.ui.customview.BaseStickerView

internal class SetCurrentEditFunction(
    private val edit: TVPhotoEdit
) : Function1<BaseStickerView, Unit> {

    /**
     * Passed to addText so a created sticker can become the current edit.
     */
    override fun invoke(v: BaseStickerView) {
        this.edit.setCurrentEdit(v)
    }
}
