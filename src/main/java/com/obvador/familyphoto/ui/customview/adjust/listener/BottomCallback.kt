/*
 * Each colour update carries the segment index and its intensity together, so one call is enough
 * for a change; reset and onDoneClicked take no arguments.
 */
package com.obvador.familyphoto.ui.customview.adjust.listener

/**
 * The tint panel's events, handed from AdjustView through AdjustTintView and its pager to each
 * AdjustTintFragment: a highlight or shadow colour segment with its intensity, the "none"
 * segment, and Done.
 */
interface BottomCallback {
    fun updateHighlight(segment: Int, progress: Int)
    fun updateShadow(segment: Int, progress: Int)
    fun reset()
    fun onDoneClicked()
}
