package com.library.photo.frame.customview.crop

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Crop overlay drawn over the photo: the area outside cropRect is dimmed. Dragging inside moves the
 * rectangle, dragging a corner resizes it, always within the bounds given by setCropRatio. A ratio
 * (width / height) above 0 keeps that ratio; -1 is free.
 */
class CropImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {

    private val rect = RectF()
    private val bounds = RectF()
    private var ratio = -1f
    private val dimPaint = Paint().apply { color = Color.parseColor("#99000000") }
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE; style = Paint.Style.STROKE; strokeWidth = 3f
    }
    private val touchSlop = 48f * resources.displayMetrics.density / 2
    private val minSize = 40f * resources.displayMetrics.density
    private var dragCorner = -1 // 0 TL, 1 TR, 2 BL, 3 BR, 4 move
    private var lastX = 0f
    private var lastY = 0f

    /** The crop rectangle in view coordinates (a copy); setting it also takes it as the bounds. */
    var cropRect: RectF
        get() = RectF(rect)
        set(value) {
            bounds.set(value)
            rect.set(value)
            invalidate()
        }

    /** Limits the crop to imageBounds and keeps ratio (width / height), or free when ratio <= 0. */
    fun setCropRatio(imageBounds: RectF, ratio: Float) {
        bounds.set(imageBounds)
        this.ratio = ratio
        if (ratio > 0f) {
            var w = bounds.width()
            var h = w / ratio
            if (h > bounds.height()) {
                h = bounds.height(); w = h * ratio
            }
            rect.set(bounds.centerX() - w / 2, bounds.centerY() - h / 2, bounds.centerX() + w / 2, bounds.centerY() + h / 2)
        } else {
            rect.set(bounds)
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (rect.isEmpty) return
        val path = Path().apply {
            fillType = Path.FillType.EVEN_ODD
            addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
            addRect(rect, Path.Direction.CW)
        }
        canvas.drawPath(path, dimPaint)
        canvas.drawRect(rect, linePaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.x; lastY = event.y
                dragCorner = when {
                    near(event, rect.left, rect.top) -> 0
                    near(event, rect.right, rect.top) -> 1
                    near(event, rect.left, rect.bottom) -> 2
                    near(event, rect.right, rect.bottom) -> 3
                    rect.contains(event.x, event.y) -> 4
                    else -> -1
                }
                return dragCorner >= 0
            }
            MotionEvent.ACTION_MOVE -> {
                if (dragCorner == 4) move(event.x - lastX, event.y - lastY) else if (dragCorner >= 0) resize(event.x, event.y)
                lastX = event.x; lastY = event.y
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> dragCorner = -1
        }
        return true
    }

    private fun near(e: MotionEvent, x: Float, y: Float) = abs(e.x - x) < touchSlop && abs(e.y - y) < touchSlop

    private fun move(dx: Float, dy: Float) {
        val ox = min(max(dx, bounds.left - rect.left), bounds.right - rect.right)
        val oy = min(max(dy, bounds.top - rect.top), bounds.bottom - rect.bottom)
        rect.offset(ox, oy)
    }

    /** Moves the dragged corner to (x, y) inside the bounds; the opposite corner stays. */
    private fun resize(x: Float, y: Float) {
        val fixX = if (dragCorner == 0 || dragCorner == 2) rect.right else rect.left
        val fixY = if (dragCorner == 0 || dragCorner == 1) rect.bottom else rect.top
        var w = abs(min(max(x, bounds.left), bounds.right) - fixX).coerceAtLeast(minSize)
        var h = abs(min(max(y, bounds.top), bounds.bottom) - fixY).coerceAtLeast(minSize)
        if (ratio > 0f) {
            if (w / h > ratio) w = h * ratio else h = w / ratio
        }
        val left = if (dragCorner == 0 || dragCorner == 2) max(fixX - w, bounds.left) else fixX
        val right = if (dragCorner == 0 || dragCorner == 2) fixX else min(fixX + w, bounds.right)
        val top = if (dragCorner == 0 || dragCorner == 1) max(fixY - h, bounds.top) else fixY
        val bottom = if (dragCorner == 0 || dragCorner == 1) fixY else min(fixY + h, bounds.bottom)
        rect.set(left, top, right, bottom)
    }
}
