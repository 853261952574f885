/*
 * One call per tap, carrying the chosen TitledIcon; face parts and effects share this method.
 */
package com.obvador.familyphoto.ui.customview.adjust.listener

import com.obvador.familyphoto.data.model.`object`.model.TitledIcon

/** A tap on a face part (or effect) of a titled-icon list. */
interface PartFaceSelectListener {
    fun onItemSelected(itemSelectableModel: TitledIcon)
}
