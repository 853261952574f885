/*
 * One call per tap, carrying the chosen FaceStyleModel and no list position.
 */
package com.obvador.familyphoto.ui.customview.adjust.listener

import com.obvador.familyphoto.data.model.`object`.model.FaceStyleModel

/** A tap on a person style of the style panel. */
interface StyleSelectListener {
    fun onStyleSelected(styleModel: FaceStyleModel)
}
