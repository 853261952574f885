/*
 * One call per tap, carrying the chosen swatch as a ColorState value.
 */
package com.obvador.familyphoto.ui.customview.adjust.listener

import com.obvador.familyphoto.data.model.brush.ColorState

/** A tap on a colour swatch of the brush colour panel. */
interface ColorCallback {
    fun onColorSelected(colorObject: ColorState)
}
