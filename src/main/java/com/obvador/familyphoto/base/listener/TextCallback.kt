/*
 * Single callback through which the text editor hands back its rendered image path and the edited
 * item.
 */
package com.obvador.familyphoto.base.listener

import com.obvador.familyphoto.data.model.TextItem

/**
 * TextFragment's result: the text was drawn to the PNG at path; isNew tells adding a new text
 * sticker from editing the selected one.
 */
interface TextCallback {
    fun onTextCommitted(path: String, item: TextItem, isNew: Boolean)
}
