/*
 * A text edit state that holds a TextItem privately, so code outside the class cannot read it.
 */
package com.obvador.familyphoto.ui.screen.frame

import com.obvador.familyphoto.data.model.TextItem

class TextEditAction(private val textItem: TextItem) : TextEditState()
