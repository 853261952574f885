package com.obvador.familyphoto.ui.customview.template

import com.obvador.familyphoto.ui.screen.frame.listener.view.ItemMenuListener

/**
 * Creates the option-panel callbacks for a [TVPhotoEdit].
 */
internal class EditorCallbacksFactory(private val edit: TVPhotoEdit) : () -> ItemMenuListener {
    /**
     * Each call builds a new EditorCallbacks bound to the same editor.
     */
    override fun invoke(): ItemMenuListener = EditorCallbacks(edit)
}
