/*
 * Lets a host react to brush drawing: two calls bracket each stroke, and the third may pass a null
 * view.
 */
package com.obvador.familyphoto.base.listener

import com.obvador.familyphoto.ui.customview.BrushDrawingView

/** Told when a brush stroke starts, when it ends, and when the stroke is added to the canvas. */
interface BrushViewChangeListener {
    fun onBrushDrawingStarted()
    fun onBrushDrawingStopped()
    fun onBrushViewAdded(brushView: BrushDrawingView?)
}
