/*
 * Unlike FrameCallback, it also reports the frame's index, and the custom cell has its own call
 * with no arguments.
 */
package com.obvador.familyphoto.ui.customview.adjust.listener

import com.obvador.familyphoto.data.remote.response.MoreFrame

/** The frame grid with a leading "custom" cell: a frame and its index, or the custom cell. */
interface FrameListener {
    fun onFrameSelected(moreFrame: MoreFrame, index: Int)
    fun onCustomFrameClick()
}
