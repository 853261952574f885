/*
 * Carries only the chosen RatioModel, with no list position.
 */
package com.obvador.familyphoto.ui.customview.adjust.listener

import com.obvador.familyphoto.data.model.`object`.model.RatioModel

/** A tap on a ratio of the ratio panel. */
interface RatioCallback {
    fun onRatioSelected(ratioModel: RatioModel)
}
