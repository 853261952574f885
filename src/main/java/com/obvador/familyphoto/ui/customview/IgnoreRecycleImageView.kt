/*
 * Wraps AppCompatImageView's drawing in a guard; everything else behaves exactly as in the parent.
 */
package com.obvador.familyphoto.ui.customview

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * The editors' background image: a bitmap recycled while still shown is skipped instead of
 * crashing the draw.
 */
class IgnoreRecycleImageView : AppCompatImageView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Any RuntimeException from the parent's draw is swallowed, so that frame is left without the
     * image and later frames try again.
     */
    override fun onDraw(canvas: Canvas) {
        try {
            super.onDraw(canvas)
        } catch (e: RuntimeException) {
            // "Canvas: trying to use a recycled bitmap": nothing to draw.
        }
    }
}
