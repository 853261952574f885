/*
 * An abstract base that adds a required drawType to BaseTemplateView and passes each of the three
 * usual view constructors to the matching super constructor. Subclasses must supply drawType.
 */
package com.obvador.familyphoto.ui.customview.template

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import com.obvador.familyphoto.data.model.brush.EditTool

/**
 * A template canvas with a brush layer: drawType tells which brush tool is in use.
 */
abstract class TemplateView : BaseTemplateView {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    abstract val drawType: EditTool

    /**
     * A companion field exists once per process, so every TemplateView instance reads and writes
     * the same sharedBitmap.
     */
    companion object {
        /** The last source bitmap read while collecting; released on teardown. */
        var sharedBitmap: Bitmap? = null
    }
}
