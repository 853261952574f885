package com.obvador.familyphoto.ui.customview.adjust

import com.obvador.familyphoto.interfaces.bottom.BottomCallback

/**
 * Passes vargs through as onReplace's third argument; events are dropped while no item is
 * selected.
 */
class TintViewCallback(private val adjustView: AdjustView): BottomCallback {
    override fun onValueSelected(vargs: Int, value: Int) {
        adjustView.currentAdjustModel?.let { adjustView.adjustCallbackMain.onReplace(value, it, vargs) }
    }

    override fun onValueChanged(vargs: Int, value: Int) {
        adjustView.currentAdjustModel?.let { adjustView.adjustCallbackMain.onReplace(value, it, vargs) }
    }

    override fun onClose() {
        adjustView.adjustCallbackMain.onClose()
    }

    override fun onDismiss() {
        adjustView.adjustCallbackMain.onToggle(adjustView.adjustTintView, false)
    }
}
