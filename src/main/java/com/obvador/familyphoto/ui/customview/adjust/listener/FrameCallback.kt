/*
 * Carries only the chosen MoreFrame, without its position in the strip.
 */
package com.obvador.familyphoto.ui.customview.adjust.listener

import com.obvador.familyphoto.data.remote.response.MoreFrame

/** A tap on a frame of the frame strip. */
interface FrameCallback {
    fun onFrameSelected(moreFrame: MoreFrame)
}
