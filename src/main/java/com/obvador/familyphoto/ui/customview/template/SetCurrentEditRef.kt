/*
 * A named function object that makes a sticker the frame's current edit; invoke only forwards to
 * setCurrentEdit.
 */
package com.obvador.familyphoto.ui.customview.template

import com.obvador.familyphoto.ui.customview.EditableImageView

internal class SetCurrentEditRef(
    private val frame: TVFrame
) : (EditableImageView) -> Unit {
    fun invokeSetCurrentEdit(sticker: EditableImageView) {
        frame.setCurrentEdit(sticker)
    }

    override fun invoke(sticker: EditableImageView) {
        invokeSetCurrentEdit(sticker)
    }
}
