/*
 * An ImageView in matrix scale mode that recomputes its image matrix whenever the bitmap, the view
 * size or displayType changes. updateMatrix builds the matrix from scratch. FIT_TO_SCREEN on a
 * laid-out view maps the bitmap into the view centred, and any other case sets identity. The
 * getters then expose a copy of that matrix and the bitmap bounds mapped through it.
 */
package com.obvador.familyphoto.ui.screen.crop.touch

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * The photo under the crop overlay. FIT_TO_SCREEN scales the bitmap to fit the view, centred;
 * imageViewMatrix is that bitmap-to-view matrix and bitmapRect the bitmap's bounds on screen.
 */
class CropViewTouch @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {

    var displayType: CropTouchTypes.DisplayType = CropTouchTypes.DisplayType.FIT_TO_SCREEN
        set(value) {
            field = value
            updateMatrix()
        }

    private var scaleEnabled = true
    private var bitmap: Bitmap? = null

    init {
        // Assigning imageMatrix only affects drawing in MATRIX scale type, which updateMatrix
        // relies on.
        scaleType = ScaleType.MATRIX
    }

    fun setScaleEnabled(enabled: Boolean) {
        scaleEnabled = enabled
    }

    override fun setImageBitmap(bm: Bitmap?) {
        bitmap = bm
        super.setImageBitmap(bm)
        updateMatrix()
    }

    /**
     * Returns a copy, so a caller can change it without moving the displayed image.
     */
    val imageViewMatrix: Matrix
        get() = Matrix(imageMatrix)

    val bitmapRect: RectF
        get() {
            // Without a bitmap, the bounds are an empty rect at the origin.
            val b = bitmap ?: return RectF()
            val rect = RectF(0f, 0f, b.width.toFloat(), b.height.toFloat())
            imageMatrix.mapRect(rect)
            return rect
        }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateMatrix()
    }

    private fun updateMatrix() {
        val b = bitmap ?: return
        val m = Matrix()
        // Before layout, width and height are 0, so the matrix stays identity until onSizeChanged
        // calls updateMatrix again. For example, a 1000x500 bitmap in a 500x500 view scales by 0.5
        // to 500x250 and is centred with a 125 px top offset.
        if (displayType == CropTouchTypes.DisplayType.FIT_TO_SCREEN && width > 0 && height > 0) {
            m.setRectToRect(
                RectF(0f, 0f, b.width.toFloat(), b.height.toFloat()),
                RectF(0f, 0f, width.toFloat(), height.toFloat()),
                Matrix.ScaleToFit.CENTER
            )
        }
        imageMatrix = m
    }
}
