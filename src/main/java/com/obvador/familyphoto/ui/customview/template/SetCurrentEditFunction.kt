/*
 * Passed to addTextSticker by ImageEditCallback; each invoke forwards the given view to the edit
 * view's setCurrentEdit.
 */
package com.obvador.familyphoto.ui.customview.template

import com.obvador.familyphoto.ui.customview.EditableImageView

internal class SetCurrentEditFunction(
    private val edit: TVPhotoEdit
) : Function1<EditableImageView, Unit> {

    override fun invoke(v: EditableImageView) {
        this.edit.setCurrentEdit(v)
    }
}
