/*
 * Single-method callback that a ratio list uses to report picks.
 */
package com.obvador.familyphoto.base.listener

/** A crop ratio was picked in a ratio list: the ratio value and its position. */
interface RatioSelectListener {
    fun onRatioSelected(ratio: Float, position: Int)
}
