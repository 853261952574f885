/*
 * Adds fifteen integer image-adjustment settings to the zoomable ImageViewTouch, each backed by
 * its own RangeProperty delegate that holds a default and bounds. Thirteen are 0..100 values, and
 * two hold ARGB tint colors. They are exposed as AdjustableView properties and through
 * allPropertyDelegates for iterating the delegates. allPropertyValue and setValueCopy take a
 * positional snapshot of the values and write it back into a frame. resetAdjustments assigns the
 * same defaults the delegates start with, and the mirror-translate hook is overridden with an
 * empty body.
 */
package com.obvador.familyphoto.ui.customview.template

import android.content.Context
import android.graphics.Color
import android.graphics.Matrix
import android.util.AttributeSet
import androidx.annotation.ColorInt
import com.obvador.familyphoto.R
import com.obvador.familyphoto.ui.customview.template.range.AdjustableView
import com.obvador.familyphoto.ui.customview.template.range.RangeProperty
import com.library.photo.frame.customview.imagezoom.ImageViewTouch
import com.library.photo.frame.customview.imagezoom.ImageZoomTypes

class ImageViewTouchFrame : ImageViewTouch, AdjustableView {

    /**
     * Brighten, contrast, warmth, saturation, highlights and shadows start at 50, the midpoint of
     * 0..100. Fade, hue, vignette, sharpen and grain start at 0, and resetAdjustments restores
     * these same values.
     */
    private val brightenDelegate = RangeProperty(defaultValue = 50, minValue = 0, maxValue = 100, R.string.title_adjust_brighten)
    private val contrastDelegate = RangeProperty(defaultValue = 50, minValue = 0, maxValue = 100, R.string.title_adjust_contrast)
    private val warmthDelegate = RangeProperty(defaultValue = 50, minValue = 0, maxValue = 100, R.string.title_adjust_warm)
    private val saturationDelegate = RangeProperty(defaultValue = 50, minValue = 0, maxValue = 100, R.string.title_adjust_saturation)
    private val fadeDelegate = RangeProperty(defaultValue = 0, minValue = 0, maxValue = 100, R.string.title_adjust_fade)
    private val highlightsDelegate = RangeProperty(defaultValue = 50, minValue = 0, maxValue = 100, R.string.title_adjust_highlight)
    private val shadowsDelegate = RangeProperty(defaultValue = 50, minValue = 0, maxValue = 100, R.string.title_adjust_shadow)
    // Tint colors hold raw ARGB ints, so they span the whole Int range.
    private val tintShadowsColorDelegate = RangeProperty(defaultValue = 0, minValue = Int.MIN_VALUE, maxValue = Int.MAX_VALUE)
    private val tintHighlightsColorDelegate = RangeProperty(defaultValue = 0, minValue = Int.MIN_VALUE, maxValue = Int.MAX_VALUE)
    /**
     * This is a 0..100 value that is separate from tintShadowsColorDelegate, the ARGB color with a
     * similar name. The next line pairs with tintHighlightsColorDelegate in the same way.
     */
    private val tintShadowColorDelegate = RangeProperty(defaultValue = 50, minValue = 0, maxValue = 100, R.string.title_adjust_tint)
    private val tintHighlightColorDelegate = RangeProperty(defaultValue = 50, minValue = 0, maxValue = 100, R.string.title_adjust_tint)
    private val hueDelegate = RangeProperty(defaultValue = 0, minValue = 0, maxValue = 100, R.string.title_adjust_hue)
    private val vignetteDelegate = RangeProperty(defaultValue = 0, minValue = 0, maxValue = 100, R.string.title_adjust_vignette)
    private val sharpenDelegate = RangeProperty(defaultValue = 0, minValue = 0, maxValue = 100, R.string.title_adjust_sharpen)
    private val grainDelegate = RangeProperty(defaultValue = 0, minValue = 0, maxValue = 100, R.string.title_adjust_grain)

    /**
     * The default is an empty lambda, so invoking it before a caller assigns one does nothing.
     */
    override var renderCallback: () -> Unit = {}

    /**
     * Reads and writes go through brightenDelegate, so the delegate stores the value and applies
     * its bounds. Every property below works the same way with its own delegate.
     */
    override var brightenValue: Int by brightenDelegate

    override var contrastValue: Int by contrastDelegate

    override var warmthValue: Int by warmthDelegate

    override var saturationValue: Int by saturationDelegate

    override var fadeValue: Int by fadeDelegate

    override var highlightsValue: Int by highlightsDelegate

    override var shadowsValue: Int by shadowsDelegate

    @get:ColorInt
    var tintShadowsColor: Int by tintShadowsColorDelegate

    @get:ColorInt
    var tintHighlightsColor: Int by tintHighlightsColorDelegate

    override var tintShadowColorValue: Int by tintShadowColorDelegate

    override var tintHighlightColorValue: Int by tintHighlightColorDelegate

    override var hueValue: Int by hueDelegate

    override var vignetteValue: Int by vignetteDelegate

    override var sharpenValue: Int by sharpenDelegate

    override var grainValue: Int by grainDelegate

    /**
     * The getter builds a new array on each access. The tint entries come in a different order
     * than in allPropertyValue, where shadows come before highlights, so index i here does not
     * match index i there.
     */
    override val allPropertyDelegates: Array<RangeProperty<Int>>
        get() = arrayOf(
            brightenDelegate,
            contrastDelegate,
            warmthDelegate,
            saturationDelegate,
            fadeDelegate,
            highlightsDelegate,
            shadowsDelegate,
            hueDelegate,
            vignetteDelegate,
            sharpenDelegate,
            grainDelegate,
            tintHighlightsColorDelegate,
            tintShadowsColorDelegate,
            tintHighlightColorDelegate,
            tintShadowColorDelegate

        )

    /**
     * The getter returns a new list of boxed Ints on each call, so later changes to the view do
     * not alter an earlier snapshot. Its fifteen positions are the layout that setValueCopy reads.
     */
    val allPropertyValue : MutableList<Any> get() = mutableListOf(
        brightenValue,
        contrastValue,
        warmthValue,
        saturationValue,
        fadeValue,
        highlightsValue,
        shadowsValue,
        hueValue,
        vignetteValue,
        sharpenValue,
        grainValue,
        tintShadowsColor,
        tintHighlightsColor,
        tintShadowColorValue,
        tintHighlightColorValue
    )

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Each assignment goes through its delegate setter. Color.TRANSPARENT is 0, which matches the
     * tint colors' delegate default.
     */
    override fun resetAdjustments() {
        brightenValue = 50
        contrastValue = 50
        warmthValue = 50
        saturationValue = 50
        fadeValue = 0
        highlightsValue = 50
        shadowsValue = 50
        tintShadowsColor = Color.TRANSPARENT
        tintHighlightsColor = Color.TRANSPARENT
        tintShadowColorValue = 50
        tintHighlightColorValue = 50
        hueValue = 0
        vignetteValue = 0
        sharpenValue = 0
        grainValue = 0
    }

    // Expects the order produced by allPropertyValue.
    fun setValueCopy(listProperty: List<Any>) {
        // A list with fewer than fifteen entries throws IndexOutOfBoundsException, and an element
        // that is not an Int throws ClassCastException. In either case the values assigned before
        // the failing index stay applied. For example, element 11 of an allPropertyValue snapshot
        // is tintShadowsColor, and it is written back to tintShadowsColor.
        brightenValue = listProperty[0] as Int
        contrastValue = listProperty[1] as Int
        warmthValue = listProperty[2] as Int
        saturationValue = listProperty[3] as Int
        fadeValue = listProperty[4] as Int
        highlightsValue = listProperty[5] as Int
        shadowsValue = listProperty[6] as Int
        hueValue = listProperty[7] as Int
        vignetteValue = listProperty[8] as Int
        sharpenValue = listProperty[9] as Int
        grainValue = listProperty[10] as Int
        tintShadowsColor = listProperty[11] as Int
        tintHighlightsColor = listProperty[12] as Int
        tintShadowColorValue = listProperty[13] as Int
        tintHighlightColorValue = listProperty[14] as Int
    }

    /** A frame slot is no mirror half, so it keeps the matrix as it is. */
    override fun onMirrorFirstTranslate(displayType: ImageZoomTypes.DisplayType?, matrix: Matrix?, x: Float, y: Float) {
    }
}
