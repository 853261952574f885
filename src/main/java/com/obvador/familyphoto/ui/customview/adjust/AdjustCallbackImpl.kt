/*
 * Handles a pick from the adjust menu by storing it as the AdjustView's current item and choosing
 * what to show for its filter type. Strength types show the seek bar at the stored value, the two
 * tint types open the tint panel, and DEFAULT resets adjustments. All state it reads and writes
 * lives on the AdjustView.
 */
package com.obvador.familyphoto.ui.customview.adjust

import android.content.Context
import android.view.View
import com.obvador.familyphoto.data.model.`object`.model.AdjustItem
import com.obvador.familyphoto.data.model.`object`.model.FilterType
import com.obvador.familyphoto.ui.customview.adjust.listener.AdjustListener

class AdjustCallbackImpl(private val adjustView: AdjustView,private val context: Context):
        AdjustListener {
    override fun onAdjustSelected(item: AdjustItem) {
        adjustView.currentAdjustModel = item
        // In for-all mode the first listed view becomes the source of the shown value, so the list
        // must not be empty here.
        if (adjustView.isForAll() && adjustView.listAdjustable != null) {
            adjustView.adjustableView = adjustView.listAdjustable!![0]
        }
        // Each strength type reads its own property: picking CONTRAST while contrastValue is 40
        // makes the seek bar visible with progress 40.
        when (item.adjustType) {
            FilterType.WARM -> adjustView.showStrength(adjustView.adjustableView.warmthValue)
            FilterType.BRIGHTEN -> adjustView.showStrength(adjustView.adjustableView.brightenValue)
            FilterType.FADE -> adjustView.showStrength(adjustView.adjustableView.fadeValue)
            FilterType.HIGHLIGHT -> adjustView.showStrength(adjustView.adjustableView.highlightsValue)
            FilterType.HUE -> adjustView.showStrength(adjustView.adjustableView.hueValue)
            FilterType.SHADOW -> adjustView.showStrength(adjustView.adjustableView.shadowsValue)
            FilterType.VIGNETTE -> adjustView.showStrength(adjustView.adjustableView.vignetteValue)
            FilterType.SHARPEN -> adjustView.showStrength(adjustView.adjustableView.sharpenValue)
            FilterType.GRAIN -> adjustView.showStrength(adjustView.adjustableView.grainValue)
            FilterType.SATURATION -> adjustView.showStrength(adjustView.adjustableView.saturationValue)
            FilterType.CONTRAST -> adjustView.showStrength(adjustView.adjustableView.contrastValue)
            // Both tint types share one panel, fed the highlight colour first and the shadow
            // colour second; the seek bar is hidden while the panel is toggled on.
            FilterType.TINTHL, FilterType.TINTSD -> {
                adjustView.sbStrength.visibility = View.GONE
                adjustView.adjustTintView.bindAdjustTint(arrayListOf(
                    adjustView.adjustableView.tintHighlightColorValue,
                    adjustView.adjustableView.tintShadowColorValue),context)
                adjustView.adjustCallbackMain.onToggle(adjustView.adjustTintView, true)
            }
            // DEFAULT has no strength: it reports value 0 with segment 0, then resets either every
            // listed view or only the selected one.
            FilterType.DEFAULT -> {
                adjustView.sbStrength.visibility = View.GONE
                adjustView.adjustCallbackMain.onReplace(0, item, 0)
                if (adjustView.isForAll()) {
                    // With no list in for-all mode it returns without resetting anything, not even
                    // the single selected view.
                    if (adjustView.listAdjustable == null) return
                    for (adjustableView in adjustView.listAdjustable!!) adjustableView.resetAdjustments()
                    return
                }
                adjustView.adjustableView.resetAdjustments()
            }
            else -> return
        }
    }
}
