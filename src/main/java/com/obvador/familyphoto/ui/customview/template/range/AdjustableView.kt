/*
 * A contract for a view that exposes its adjustment values both as named Int properties and
 * through allPropertyDelegates, so a panel can set a value directly or by index. renderCallback is
 * a var, so the owner installs it after the view is created.
 */
package com.obvador.familyphoto.ui.customview.template.range

/**
 * A view whose fifteen adjustment values the adjust panel edits. Each write that changes a value
 * calls renderCallback; allPropertyDelegates is indexed by FilterType.mode.
 */
interface AdjustableView {
    var renderCallback: () -> Unit
    var brightenValue: Int
    var contrastValue: Int
    var warmthValue: Int
    var saturationValue: Int
    var fadeValue: Int
    var highlightsValue: Int
    var shadowsValue: Int
    var hueValue: Int
    var vignetteValue: Int
    var sharpenValue: Int
    var grainValue: Int
    var tintHighlightColorValue: Int
    var tintShadowColorValue: Int
    /**
     * The out projection lets an implementation return an array of a more specific RangeProperty
     * subtype.
     */
    val allPropertyDelegates: Array<out RangeProperty<Int>>

    /** Puts every value back to its initial value. */
    fun resetAdjustments()
}
