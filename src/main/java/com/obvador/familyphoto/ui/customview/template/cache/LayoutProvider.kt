/*
 * A single-method contract, so any placement strategy can be plugged in by implementing
 * buildLayout alone.
 */
package com.obvador.familyphoto.ui.customview.template.cache

import com.obvador.familyphoto.data.model.`object`.model.MatrixModel

/** Places the freestyle photos: one matrix set per photo on a canvas of the given size. */
interface LayoutProvider {
    fun buildLayout(count: Int, width: Float, height: Float): List<MatrixModel>
}
