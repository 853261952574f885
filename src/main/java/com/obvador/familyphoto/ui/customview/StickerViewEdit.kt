/*
 * The sticker's whole placement is one Matrix from bitmap pixels to view pixels. Placing,
 * dragging, rotating and pinching all post changes onto it, and drawing, handle positions and hit
 * tests all read it back. Each bitmap setter either places the sticker or keeps its placement,
 * then updateBitmapState redraws. Touches run a small state machine: DOWN picks the handle or body
 * under the finger and sets touchMode, MOVE applies that mode, and any lift resets it.
 */
package com.obvador.familyphoto.ui.customview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import com.obvador.familyphoto.data.model.TextItem
import com.obvador.familyphoto.ui.screen.multiselector.ScreenType
import kotlin.math.atan2
import kotlin.math.hypot

/**
 * A movable sticker: draws its bitmap through stickerMatrix. In edit mode it shows a border with a
 * delete handle (top left), an edit handle for text stickers (top right) and a rotate/scale handle
 * (bottom right). A touch outside the bitmap is left to the views below.
 */
open class StickerViewEdit : EditableImageView {
    constructor(context: Context?) : super(context!!)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    /**
     * Must be set through a bitmap setter before corner, centre or placement code runs; only
     * onDraw and onTouchEvent check it first.
     */
    lateinit var stickerBitmap: Bitmap
    var stickerMatrix: Matrix = Matrix()
    var textItem: TextItem? = null
    var operationListener: ImageEditListener? = null
    var isCutout = false
    /**
     * Refreshed to the bitmap's pixel width by updateBitmapState.
     */
    var imageWidth = 0
    var stickerMode = 0

    private var inEdit = false
    /**
     * When false, every touch is passed on, even one on a handle.
     */
    private var handling = true
    private var containerWidth = 0f
    private var containerHeight = 0f
    // The sticker starts at 1/scaleSize of the container width.
    private var scaleSize = 2

    /**
     * Handles are 12 dp; a touch counts as on a handle within 1.5 times this, which is 18 dp.
     */
    private val handleRadius = 12 * resources.displayMetrics.density
    private val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 2 * resources.displayMetrics.density
    }
    private val deletePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.RED }
    private val editPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.BLUE }
    private val rotatePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.GREEN }

    private enum class TouchMode { NONE, DRAG, ROTATE_SCALE, ZOOM }

    /**
     * Gesture state: the last finger position for DRAG, and the last distance and angle in degrees
     * for ROTATE_SCALE and ZOOM.
     */
    private var touchMode = TouchMode.NONE
    private var lastX = 0f
    private var lastY = 0f
    private var lastDistance = 0f
    private var lastAngle = 0f

    /** The sticker's rotation in degrees, read from stickerMatrix. */
    val rotationDegree: Float
        get() {
            // For a matrix of uniform scale s, rotation a and translation, as built here, MSCALE_X
            // is s·cos a and MSKEW_Y is s·sin a. Scale 2 turned 90 degrees gives 0 and 2, so the
            // result is 90.
            val values = FloatArray(9)
            stickerMatrix.getValues(values)
            return Math.toDegrees(
                atan2(values[Matrix.MSKEW_Y].toDouble(), values[Matrix.MSCALE_X].toDouble())
            ).toFloat()
        }

    private val currentScale: Float
        get() {
            val values = FloatArray(9)
            stickerMatrix.getValues(values)
            // The same two entries give s itself: hypot(s·cos a, s·sin a) = s at any angle.
            return hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y])
        }

    override fun setInEdit(edit: Boolean) {
        inEdit = edit
        invalidate()
    }

    fun setHeight(height: Float) {
        containerHeight = height
    }

    fun setSize(width: Int, height: Int) {
        containerWidth = width.toFloat()
        containerHeight = height.toFloat()
    }

    fun setScaleSize(scaleSize: Int) {
        this.scaleSize = scaleSize
    }

    fun setHandlingSticker(handling: Boolean) {
        this.handling = handling
    }

    fun setBitmap(bitmap: Bitmap) {
        setBitmap(bitmap, true)
    }

    /** With placeAtCenter false the sticker keeps its position, size and angle. */
    fun setBitmap(bitmap: Bitmap, placeAtCenter: Boolean) {
        stickerBitmap = bitmap
        if (placeAtCenter) placeAtCenter()
        updateBitmapState()
    }

    /** An effect overlay (CUTOUTEFFECT) covers the whole container; other stickers start centred. */
    fun setBitmapForScreenType(bitmap: Bitmap, screenType: ScreenType) {
        // scaleSize stays 1 for any later placement of this sticker too.
        if (screenType == ScreenType.CUTOUTEFFECT) scaleSize = 1
        setBitmap(bitmap, true)
    }

    fun addBitmap(bitmap: Bitmap, screenType: ScreenType) {
        setBitmapForScreenType(bitmap, screenType)
    }

    fun setBitmapForCutoutEffect(bitmap: Bitmap) {
        setBitmap(bitmap, false)
    }

    fun setBitmapChangeFreeStyle(bitmap: Bitmap) {
        setBitmap(bitmap, false)
    }

    /**
     * values = [width, height, translateX, translateY, degree]: the new bitmap keeps the current
     * scale and is placed with its top left corner at the translation, turned by degree.
     */
    fun updateBitmap(bitmap: Bitmap, values: FloatArray) {
        // Read before the reset, so the new bitmap keeps the old scale; the old rotation is
        // replaced by values[4].
        val scale = currentScale
        stickerBitmap = bitmap
        stickerMatrix.reset()
        stickerMatrix.postScale(scale, scale)
        // Scale and rotation act about the bitmap's top-left corner, which then moves to
        // (values[2], values[3]). With scale 1.5, degree 90 and translation (100, 50), that corner
        // sits at (100, 50) and the bitmap turns clockwise around it.
        stickerMatrix.postRotate(values[4])
        stickerMatrix.postTranslate(values[2], values[3])
        updateBitmapState()
    }

    fun updateBitmapState() {
        imageWidth = stickerBitmap.width
        invalidate()
    }

    fun initStickerState() {
        touchMode = TouchMode.NONE
        inEdit = false
    }

    /** Until it is laid out in its container, the sticker waits to be centred there. */
    private var centreOnLayout = false

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Retries a placement that placeAtCenter put off because no size was known yet.
        if (centreOnLayout && w > 0 && h > 0) placeAtCenter()
    }

    private fun placeAtCenter() {
        // A size given through setSize or setHeight takes precedence over the view's own size.
        val w = if (containerWidth > 0) containerWidth else width.toFloat()
        val h = if (containerHeight > 0) containerHeight else height.toFloat()
        // With no width or height yet, nothing moves, and the flag asks onSizeChanged to try
        // again.
        centreOnLayout = w <= 0 || h <= 0
        if (centreOnLayout) return
        val bw = stickerBitmap.width.toFloat()
        val bh = stickerBitmap.height.toFloat()
        if (bw <= 0 || bh <= 0) return
        // Width comes first: the bitmap gets the container width divided by scaleSize, and is
        // shrunk if that makes it too tall. For a 1000x800 container, a 400x300 bitmap and
        // scaleSize 2, scale 1.25 gives 500x375, moved by (250, 212.5) to centre it.
        var scale = w / scaleSize / bw
        if (bh * scale > h) scale = h / bh
        // The reset drops any earlier move, turn or zoom.
        stickerMatrix.reset()
        stickerMatrix.postScale(scale, scale)
        stickerMatrix.postTranslate((w - bw * scale) / 2, (h - bh * scale) / 2)
    }

    /** The bitmap's corners on screen: left-top, right-top, right-bottom, left-bottom. */
    private fun corners(): FloatArray {
        val bw = stickerBitmap.width.toFloat()
        val bh = stickerBitmap.height.toFloat()
        // The points are mapped as x,y pairs through the same matrix used for drawing, so the
        // border and handles stay on the turned, scaled bitmap.
        val pts = floatArrayOf(0f, 0f, bw, 0f, bw, bh, 0f, bh)
        stickerMatrix.mapPoints(pts)
        return pts
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!::stickerBitmap.isInitialized || stickerBitmap.isRecycled) return
        canvas.drawBitmap(stickerBitmap, stickerMatrix, bitmapPaint)
        if (!inEdit) return
        val p = corners()
        for (i in 0 until 4) {
            val j = (i + 1) % 4
            canvas.drawLine(p[i * 2], p[i * 2 + 1], p[j * 2], p[j * 2 + 1], borderPaint)
        }
        canvas.drawCircle(p[0], p[1], handleRadius, deletePaint)
        if (textItem != null) canvas.drawCircle(p[2], p[3], handleRadius, editPaint)
        canvas.drawCircle(p[4], p[5], handleRadius, rotatePaint)
    }

    private fun near(x: Float, y: Float, px: Float, py: Float) =
        hypot(x - px, y - py) <= handleRadius * 1.5f

    private fun isInBitmap(x: Float, y: Float): Boolean {
        val inverse = Matrix()
        // A matrix that cannot be inverted, such as one scaled to zero, counts as a miss.
        if (!stickerMatrix.invert(inverse)) return false
        val pt = floatArrayOf(x, y)
        inverse.mapPoints(pt)
        return RectF(0f, 0f, stickerBitmap.width.toFloat(), stickerBitmap.height.toFloat())
            .contains(pt[0], pt[1])
    }

    private fun center(): FloatArray {
        // The bitmap's centre mapped into the view; it is the pivot for both rotate/scale and
        // zoom.
        val pt = floatArrayOf(stickerBitmap.width / 2f, stickerBitmap.height / 2f)
        stickerMatrix.mapPoints(pt)
        return pt
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false lets the touch reach the views below.
        if (!handling || !::stickerBitmap.isInitialized) return false
        val x = event.x
        val y = event.y
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val p = corners()
                // Handles are checked before the body, so a handle wins where it overlaps the
                // bitmap, and handles respond only in edit mode.
                when {
                    inEdit && near(x, y, p[0], p[1]) -> {
                        // Delete and edit taps are consumed at once and leave touchMode unchanged.
                        operationListener?.onCancel()
                        return true
                    }
                    inEdit && textItem != null && near(x, y, p[2], p[3]) -> {
                        operationListener?.onEdit(this)
                        return true
                    }
                    inEdit && near(x, y, p[4], p[5]) -> {
                        val c = center()
                        touchMode = TouchMode.ROTATE_SCALE
                        lastDistance = hypot(x - c[0], y - c[1])
                        lastAngle = angle(c[0], c[1], x, y)
                    }
                    // A touch on the body starts a drag. A DOWN outside both the handles and the
                    // bitmap returns false, so this view gets no further events of that gesture.
                    isInBitmap(x, y) -> {
                        touchMode = TouchMode.DRAG
                        operationListener?.onUpdate(this)
                    }
                    else -> return false
                }
                lastX = x
                lastY = y
            }
            // A second finger switches any mode to ZOOM, measured between the first two pointers.
            MotionEvent.ACTION_POINTER_DOWN -> if (event.pointerCount >= 2) {
                touchMode = TouchMode.ZOOM
                lastDistance = hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1))
                lastAngle = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1))
            }
            MotionEvent.ACTION_MOVE -> {
                when (touchMode) {
                    TouchMode.DRAG -> {
                        stickerMatrix.postTranslate(x - lastX, y - lastY)
                        lastX = x
                        lastY = y
                    }
                    TouchMode.ROTATE_SCALE -> {
                        val c = center()
                        // The sticker is stretched and turned around its centre: a finger moving
                        // from 100 to 150 pixels away scales it by 1.5, and moving from 30 to 45
                        // degrees turns it by 15.
                        scaleAndRotate(c[0], c[1], hypot(x - c[0], y - c[1]), angle(c[0], c[1], x, y))
                    }
                    TouchMode.ZOOM -> if (event.pointerCount >= 2) {
                        val c = center()
                        scaleAndRotate(
                            c[0], c[1],
                            hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1)),
                            angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1))
                        )
                    }
                    TouchMode.NONE -> {
                    }
                }
                invalidate()
            }
            // Lifting any finger ends the gesture; the sticker does not move again until a new
            // DOWN.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_POINTER_UP -> {
                touchMode = TouchMode.NONE
            }
        }
        return true
    }

    private fun scaleAndRotate(cx: Float, cy: Float, distance: Float, angle: Float) {
        // A zero distance would make the factor infinite or zero and leave the matrix
        // non-invertible, so scaling is skipped then; the turn is still applied.
        if (lastDistance > 0f && distance > 0f) {
            val factor = distance / lastDistance
            stickerMatrix.postScale(factor, factor, cx, cy)
        }
        stickerMatrix.postRotate(angle - lastAngle, cx, cy)
        lastDistance = distance
        lastAngle = angle
    }

    /**
     * Degrees in view coordinates with y pointing down, so a positive change turns clockwise on
     * screen.
     */
    private fun angle(x0: Float, y0: Float, x1: Float, y1: Float): Float =
        Math.toDegrees(atan2((y1 - y0).toDouble(), (x1 - x0).toDouble())).toFloat()
}
