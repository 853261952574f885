/*
 * Holds no state of its own. release removes the background drawable and requests a redraw, so the
 * layer then shows nothing.
 */
package com.obvador.familyphoto.ui.customview

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * The canvas's frame overlay layer (frame_fv in frame_view_template), drawn above the photo
 * slots. [release] drops what it shows when the canvas is torn down.
 */
class FramesViewProcess @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    fun release() {
        background = null
        invalidate()
    }
}
