/*
 * Holds fifteen photo-adjustment settings for a sticker view, each kept in its own RangeProperty
 * store with a default, bounds and, for most, a title resource. resetAdjustments restores the same
 * defaults the stores are built with, and allPropertyDelegates hands out the stores themselves.
 * getAllPropertyValue and setValueCopy copy all values out and back in by list position, so both
 * must keep one index order. setBitmapWithMatrix loads a bitmap and rebuilds the sticker matrix
 * from a MatrixModel.
 */
package com.obvador.familyphoto.ui.customview.template.sticker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.util.AttributeSet
import androidx.annotation.ColorInt
import com.obvador.familyphoto.R
import com.obvador.familyphoto.data.model.`object`.model.MatrixModel
import com.obvador.familyphoto.ui.customview.StickerViewEdit
import com.obvador.familyphoto.ui.customview.template.range.AdjustableView
import com.obvador.familyphoto.ui.customview.template.range.RangeProperty

class AdjustmentStickerView : StickerViewEdit, AdjustableView {
    constructor(context: Context?) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    /**
     * Defaults to the shared no-op object, so invoking it before a real callback is assigned does
     * nothing.
     */
    override var renderCallback: () -> Unit = NoOpRenderCallback

    private val brightenStore = RangeProperty(50, 0, 100, R.string.title_adjust_brighten)
    override var brightenValue: Int by brightenStore
    private val contrastStore = RangeProperty(50, 0, 100, R.string.title_adjust_contrast)
    override var contrastValue: Int by contrastStore
    private val warmthStore = RangeProperty(50, 0, 100, R.string.title_adjust_warm)
    override var warmthValue: Int by warmthStore
    private val saturationStore = RangeProperty(50, 0, 100, R.string.title_adjust_saturation)
    override var saturationValue: Int by saturationStore
    private val fadeStore = RangeProperty(0, 0, 100, R.string.title_adjust_fade)
    override var fadeValue: Int by fadeStore
    private val highlightsStore = RangeProperty(50, 0, 100, R.string.title_adjust_highlight)
    override var highlightsValue: Int by highlightsStore
    private val shadowsStore = RangeProperty(50, 0, 100, R.string.title_adjust_shadow)
    override var shadowsValue: Int by shadowsStore

    /**
     * The full Int range fits any ARGB colour: opaque colours have alpha 0xFF and are negative as
     * signed Ints, e.g. opaque black 0xFF000000 is -16777216. No title resource is given.
     */
    private val tintShadowsColorStore = RangeProperty(0, Int.MIN_VALUE, Int.MAX_VALUE)
    @get:ColorInt
    var tintShadowsColor: Int by tintShadowsColorStore
    private val tintHighlightsColorStore = RangeProperty(0, Int.MIN_VALUE, Int.MAX_VALUE)
    @get:ColorInt
    var tintHighlightsColor: Int by tintHighlightsColorStore
    private val tintShadowColorValueStore = RangeProperty(50, 0, 100,R.string.title_adjust_tint)
    override var tintShadowColorValue: Int by tintShadowColorValueStore
    private val tintHighlightColorValueStore = RangeProperty(50,0,100, R.string.title_adjust_tint)
    override var tintHighlightColorValue: Int by tintHighlightColorValueStore
    private val hueStore = RangeProperty(0,0,100, R.string.title_adjust_hue)
    override var hueValue: Int by hueStore
    private val vignetteStore = RangeProperty(0, 0 , 100, R.string.title_adjust_vignette)
    override var vignetteValue: Int by vignetteStore
    private val sharpenStore = RangeProperty(0, 0, 100, R.string.title_adjust_sharpen)
    override var sharpenValue: Int by sharpenStore
    private val grainStore = RangeProperty(0, 0, 100,R.string.title_adjust_grain)
    override var grainValue: Int by grainStore

    /**
     * Writes back exactly the defaults each store above is built with, so a changed default must
     * be changed here too.
     */
    override fun resetAdjustments() {
        brightenValue = 50
        contrastValue = 50
        warmthValue = 50
        saturationValue = 50
        fadeValue = 0
        highlightsValue = 50
        shadowsValue = 50
        tintShadowsColor = 0
        tintHighlightsColor = 0
        tintShadowColorValue = 50
        tintHighlightColorValue = 50
        hueValue = 0
        vignetteValue = 0
        sharpenValue = 0
        grainValue = 0
    }

    /**
     * Builds a new array of all fifteen stores on each read. Its order differs from
     * getAllPropertyValue (tint highlights before tint shadows), so the two can't be matched by
     * index.
     */
    override val allPropertyDelegates: Array<out RangeProperty<Int>> get() = arrayOf(
        brightenStore, contrastStore, warmthStore,
        saturationStore, fadeStore, highlightsStore, shadowsStore, hueStore,
        vignetteStore, sharpenStore, grainStore, tintHighlightsColorStore,
        tintShadowsColorStore, tintHighlightColorValueStore, tintShadowColorValueStore
    )

    /**
     * Snapshot order that setValueCopy reads back: indices 0 to 10 are brighten through grain, 11
     * and 12 the shadow and highlight tint colours, 13 and 14 their tint strengths.
     */
    fun getAllPropertyValue():List<Any>{
        return mutableListOf<Any>(
            brightenValue, contrastValue, warmthValue,saturationValue, fadeValue,
            highlightsValue, shadowsValue, hueValue,vignetteValue, sharpenValue,
            grainValue,tintShadowsColor,
            tintHighlightsColor, tintShadowColorValue,
            tintHighlightColorValue)
    }

    // Vertical translation (MTRANS_Y) of the sticker matrix.
    val dyValue: Float
        get() {
            // Matrix.getValues fills a nine-element array for the 3x3 matrix.
            val matrixValues = FloatArray(9)
            stickerMatrix.getValues(matrixValues)
            return matrixValues[Matrix.MTRANS_Y]

        }

    fun setBitmapWithMatrix(bitmap: Bitmap, matrixModel: MatrixModel){
        // The reset keeps the model's transforms from stacking on a previous placement.
        stickerMatrix.reset()
        stickerBitmap = bitmap
        updateBitmapState();initStickerState()
        val width = stickerBitmap.getWidth()
        stickerBitmap.getHeight()
        imageWidth = width
        if (stickerMode == 0) {
            stickerMode = 6
        }
        if(stickerMatrix != null) {
            // The preConcat calls go on the point side and postConcat on the outer side, so a
            // point is rotated, then scaled, then mapped by what the matrix already held, then
            // translated.
            stickerMatrix!! .preConcat(matrixModel.matrixScale)
            stickerMatrix!! .preConcat(matrixModel.matrixRotate)
            stickerMatrix!! .postConcat(matrixModel.matrixTranslate)
        }
        // Requests a redraw so the new bitmap and matrix show.
        invalidate()
    }
    /**
     * Expects getAllPropertyValue's layout; fewer than fifteen items throws
     * IndexOutOfBoundsException, and a non-Int item throws ClassCastException.
     */
    fun setValueCopy(listProperty: List<Any>) {
                 brightenValue = listProperty.get(0) as Int
                 contrastValue = listProperty.get(1) as Int
                 warmthValue = listProperty.get(2) as Int
                 saturationValue = listProperty.get(3) as Int
                 fadeValue = listProperty.get(4) as Int
                 highlightsValue = listProperty.get(5) as Int
                 shadowsValue = listProperty.get(6) as Int
                 hueValue = listProperty.get(7) as Int
                 vignetteValue = listProperty.get(8) as Int
                 sharpenValue = listProperty.get(9) as Int
                 grainValue = listProperty.get(10) as Int
                 tintShadowsColor = listProperty.get(11) as Int
                 tintHighlightsColor = listProperty.get(12) as Int
                 tintShadowColorValue = listProperty.get(13) as Int
                 tintHighlightColorValue = listProperty.get(14) as Int
    }
}
