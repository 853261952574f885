/*
 * An AppCompatImageView base with an overridable edit-mode hook and a callback interface for edit
 * events. Subclasses supply the behaviour.
 */
package com.obvador.familyphoto.ui.customview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

open class EditableImageView : AppCompatImageView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)

    constructor(
        context: Context,
        attributeSet: AttributeSet?,
        defStyle: Int
    ) : super(context, attributeSet, defStyle)

    /**
     * Does nothing here, so only subclasses that override it react to entering or leaving edit
     * mode.
     */
    open fun setInEdit(edit: Boolean) {
    }


    /**
     * Callbacks that a listener implements to hear about cancel, remove, edit and update events on
     * an editable image.
     */
    interface ImageEditListener {
        fun onCancel()
        fun onRemove(v: EditableImageView?)
        fun onEdit(v: EditableImageView?)
        fun onUpdate(v: EditableImageView?)
    }
}
