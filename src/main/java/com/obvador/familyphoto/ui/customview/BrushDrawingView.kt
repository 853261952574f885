/*
 * Each finger stroke is stored as a Path paired with a Paint built at touch-down, so later changes
 * to brushObject only affect new strokes. onDraw replays the whole list every frame. Touches are
 * consumed only while setBrushDrawMode(true) is in force; otherwise they fall through to the views
 * below. The listener hears a start on touch-down and, on lift or cancel, a view-added call
 * followed by a stop call.
 */
package com.obvador.familyphoto.ui.customview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.obvador.familyphoto.base.listener.BrushViewChangeListener
import com.obvador.familyphoto.data.model.brush.BrushConfig
import com.obvador.familyphoto.data.model.brush.EditTool

/**
 * The canvas's brush layer (after the PhotoEditor library's BrushDrawingView): while draw mode is
 * on, a finger paints strokes with brushObject's colour, size and opacity; ERASER strokes clear.
 */
class BrushDrawingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    var brushObject: BrushConfig? = null
    var brushViewChangeListener: BrushViewChangeListener? = null

    /** The tool of the current brush; BRUSH until a brush is set. */
    val drawType: EditTool
        get() = brushObject?.drawType ?: EditTool.BRUSH

    private var brushDrawMode = false
    private val strokes = mutableListOf<Pair<Path, Paint>>()
    private var path: Path? = null
    private var lastX = 0f
    private var lastY = 0f

    init {
        // The software layer gives this view its own buffer, so CLEAR eraser strokes remove only
        // earlier strokes of this layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    fun setBrushDrawMode(on: Boolean) {
        brushDrawMode = on
    }

    private fun newPaint(): Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
        val brush = brushObject
        strokeWidth = brush?.sizeBrush ?: 25f
        color = brush?.colorObject?.color ?: Color.BLACK
        // Opacity 0..1 becomes 0..255, so 0.5 gives 127; values outside that range are clamped.
        alpha = ((brush?.opacityBrush ?: 1f) * 255).toInt().coerceIn(0, 255)
        if (drawType == EditTool.ERASER) xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        strokes.forEach { (p, paint) -> canvas.drawPath(p, paint) }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!brushDrawMode) return false
        val x = event.x
        val y = event.y
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val p = Path().apply { moveTo(x, y) }
                path = p
                strokes.add(p to newPaint())
                lastX = x
                lastY = y
                brushViewChangeListener?.onBrushDrawingStarted()
            }
            MotionEvent.ACTION_MOVE -> {
                // Curves to the midpoint between the previous and current touch, with the previous
                // point as control, which smooths the stroke; from (0,0) to (10,4) the curve ends
                // at (5,2).
                path?.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2)
                lastX = x
                lastY = y
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // The stroke ends at the lift point. A null path makes stray MOVE events do
                // nothing until the next DOWN.
                path?.lineTo(x, y)
                path = null
                brushViewChangeListener?.onBrushViewAdded(this)
                brushViewChangeListener?.onBrushDrawingStopped()
            }
        }
        invalidate()
        return true
    }
}
