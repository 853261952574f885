/*
 * Two matrices connect the view and the photo: toView draws the fitted photo, and toSource maps
 * each touch back into photo pixels, where every stroke is kept. A photo-sized mask is rebuilt
 * from the stroke list after every touch event, undo, redo or reset, then drawn half-transparent
 * over the photo. setSourceBitmap must come first: it sets both matrices, empties both stroke
 * lists and allocates the mask. Until it is called, touches are ignored and getCutoutBitmap
 * returns null.
 */
package com.obvador.familyphoto.ui.customview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.obvador.familyphoto.data.model.brush.BrushConfig
import com.obvador.familyphoto.data.model.brush.EditTool
import com.obvador.familyphoto.image.cutout.CutoutType

/**
 * Shows the source photo and lets the user paint over the part to cut out (brush) or take paint
 * away (eraser). Strokes are kept in photo coordinates, so undo, redo and reset replay them, and
 * getCutoutBitmap keeps the photo's pixels under the paint and makes the rest transparent.
 */
class DrawingView(context: Context, attrs: AttributeSet?, defStyle: Int) :
    View(context, attrs, defStyle) {

    /**
     * width is in photo pixels. Eraser strokes remove mask paint laid down by strokes drawn before
     * them in the list.
     */
    private class Stroke(val path: Path, val width: Float, val eraser: Boolean)

    private var source: Bitmap? = null
    private val toView = Matrix()
    private val toSource = Matrix()
    private val strokes = ArrayList<Stroke>()
    /**
     * Holds the strokes taken off by undo, newest last; redo moves them back, and any new stroke
     * empties this list.
     */
    private val redoStrokes = ArrayList<Stroke>()
    private var current: Stroke? = null
    private var tool = EditTool.BRUSH
    private var strength = 25f
    private var mask: Bitmap? = null

    private val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
        // The colour only matters for the on-screen overlay; the cutout uses only the mask's
        // alpha.
        color = Color.RED
    }
    /**
     * Alpha 128 shows the red mask at about half opacity over the photo.
     */
    private val overlayPaint = Paint().apply { alpha = 128 }

    fun setSourceBitmap(bitmap: Bitmap, width: Int, height: Int) {
        source = bitmap
        // The photo is fitted and centred in width x height.
        toView.setRectToRect(
            RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat()),
            RectF(0f, 0f, width.toFloat(), height.toFloat()),
            Matrix.ScaleToFit.CENTER
        )
        // A 2000x1000 photo in a 1000x1000 view scales by 0.5 and sits 250 pixels down, so
        // toSource removes that offset and doubles coordinates.
        toView.invert(toSource)
        strokes.clear()
        redoStrokes.clear()
        // The mask matches the photo's pixel size, not the view's, so cutouts keep full
        // resolution.
        mask = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        invalidate()
    }

    fun enableBrush(config: BrushConfig) {
        tool = EditTool.BRUSH
        applyStrength(config)
    }

    fun enableEraser(config: BrushConfig) {
        tool = EditTool.ERASER
        applyStrength(config)
    }

    fun enableZoom(config: BrushConfig) {
        tool = EditTool.ZOOM
    }

    fun applyStrength(config: BrushConfig) {
        // The size is in screen pixels and is converted to photo pixels when a stroke starts, so
        // it applies only to later strokes.
        strength = config.sizeBrush
    }

    fun undo() {
        if (strokes.isNotEmpty()) {
            redoStrokes.add(strokes.removeAt(strokes.size - 1))
            redrawMask()
        }
    }

    fun redo() {
        if (redoStrokes.isNotEmpty()) {
            strokes.add(redoStrokes.removeAt(redoStrokes.size - 1))
            redrawMask()
        }
    }

    fun reset() {
        strokes.clear()
        redoStrokes.clear()
        redrawMask()
    }

    /**
     * The painted part of the photo, full photo size, transparent elsewhere; null without a
     * photo. The type only says where the result is placed, so every type cuts the same way.
     */
    fun getCutoutBitmap(type: CutoutType): Bitmap? {
        val src = source ?: return null
        val m = mask ?: return null
        val result = Bitmap.createBitmap(src.width, src.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        canvas.drawBitmap(m, 0f, 0f, null)
        // SRC_IN keeps the photo only where the mask has alpha, weighted by that alpha. Painted
        // parts keep their pixels, while the rest and any erased spots stay transparent.
        val paint = Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN) }
        canvas.drawBitmap(src, 0f, 0f, paint)
        return result
    }

    private fun redrawMask() {
        val m = mask ?: return
        // Clearing the mask and replaying every stroke in order is what makes undo and erasing
        // come out right; the cost grows with the number of strokes.
        m.eraseColor(Color.TRANSPARENT)
        val canvas = Canvas(m)
        for (stroke in strokes) drawStroke(canvas, stroke)
        invalidate()
    }

    private fun drawStroke(canvas: Canvas, stroke: Stroke) {
        maskPaint.strokeWidth = stroke.width
        // The shared paint's xfermode goes back to null for brush strokes, so an earlier eraser
        // does not carry over into them.
        maskPaint.xfermode = if (stroke.eraser) PorterDuffXfermode(PorterDuff.Mode.CLEAR) else null
        canvas.drawPath(stroke.path, maskPaint)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val src = source ?: return
        canvas.drawBitmap(src, toView, null)
        mask?.let { canvas.drawBitmap(it, toView, overlayPaint) }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // In ZOOM mode, or before a photo is set, touches are left to other views.
        if (source == null || tool == EditTool.ZOOM) return false
        val pt = floatArrayOf(event.x, event.y)
        toSource.mapPoints(pt)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // The stroke width is given in screen pixels and kept in photo pixels.
                val width = toSource.mapRadius(strength)
                current = Stroke(Path().apply { moveTo(pt[0], pt[1]) }, width, tool == EditTool.ERASER)
                    .also { strokes.add(it) }
                redoStrokes.clear()
            }
            MotionEvent.ACTION_MOVE -> current?.path?.lineTo(pt[0], pt[1])
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                current?.path?.lineTo(pt[0], pt[1])
                current = null
            }
        }
        redrawMask()
        return true
    }
}
