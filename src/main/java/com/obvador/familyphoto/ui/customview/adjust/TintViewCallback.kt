package com.obvador.familyphoto.ui.customview.adjust

import com.obvador.familyphoto.ui.customview.adjust.listener.BottomCallback

/**
 * Passes the segment through as onReplace's third argument; events are dropped while no item is
 * selected.
 */
class TintViewCallback(private val adjustView: AdjustView): BottomCallback {
    override fun updateHighlight(segment: Int, value: Int) {
        adjustView.currentAdjustModel?.let { adjustView.adjustCallbackMain.onReplace(value, it, segment) }
    }

    override fun updateShadow(segment: Int, value: Int) {
        adjustView.currentAdjustModel?.let { adjustView.adjustCallbackMain.onReplace(value, it, segment) }
    }

    override fun reset() {
        adjustView.adjustCallbackMain.onClose()
    }

    override fun onDoneClicked() {
        adjustView.adjustCallbackMain.onToggle(adjustView.adjustTintView, false)
    }
}
