package com.obvador.familyphoto.ui.customview.template

import com.obvador.familyphoto.ui.customview.EditableImageView

/**
 * Named function object forwarding a sticker to frame.setCurrentEdit; invoke only delegates.
 */
internal class SetCurrentEditRef(
    private val frame: TVFrame
) : (EditableImageView) -> Unit {
    fun invokeSetCurrentEdit(p0: EditableImageView) {
        frame.setCurrentEdit(p0)
    }

    override fun invoke(p0: EditableImageView) {
        invokeSetCurrentEdit(p0)
    }
}
