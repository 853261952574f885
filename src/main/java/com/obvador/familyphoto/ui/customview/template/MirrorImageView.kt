/*
 * Zoomable image that pans along one axis in a mirror collage and moves a partner view the
 * opposite way. A user scroll goes through onScroll, which clamps the distance at the bitmap's
 * edges, pans this view and passes the clamped distance to mirrorCallback. The partner's
 * onMirrorScroll negates it and pans through dragMirror, which does not call back, so the two
 * views do not echo each other. onMirrorFirstTranslate offsets a supplied matrix along the
 * mirrored axis.
 */
package com.obvador.familyphoto.ui.customview.template

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log

import com.library.photo.frame.customview.imagezoom.ImageViewTouch
import com.library.photo.frame.customview.imagezoom.ImageZoomTypes
import com.library.photo.frame.customview.imagezoom.MirrorCallback

class MirrorImageView : ImageViewTouch, MirrorCallback {
    var mirrorCallback: MirrorCallback? = null
    /**
     * Returns the distance actually applied. With a viewport of 0..300, rect.left -30 and distance
     * -50 would put the left edge at 20, so distance becomes -30 and the edge stops at 0. Likewise
     * rect.right 330 and distance 50 would leave the right edge at 280, so distance becomes 30 and
     * the edge stops at 300.
     */
    private fun constrainHorizontal(distance: Float): Float {
        var distance = distance
        val rect: RectF = bitmapRect
        if (rect.left - distance > viewPort.left && rect.left < 0) {
            distance = rect.left - viewPort.left
        } else if (rect.right - distance < viewPort.right) {
            distance = rect.right - viewPort.right
        }
        panBy(-distance, 0f)
        return distance
    }

    private fun constrainVertical(distance: Float): Float {
        var distance = distance
        val rect: RectF = bitmapRect
        // When verticalUnbounded is set, the distance passes through unclamped.
        if (!verticalUnbounded) {
            if (rect.top - distance > viewPort.top && rect.top < 0) {
                distance = rect.top - viewPort.top
            } else if (rect.bottom - distance < viewPort.bottom) {
                distance = rect.bottom - viewPort.bottom
            }
        }
        panBy(0f, -distance)
        return distance
    }

    /**
     * Pans without notifying mirrorCallback. The distance is still clamped against this view's own
     * bitmap, so it can differ from what the partner moved. Display types other than horizontal
     * and vertical only redraw.
     */
    private fun dragMirror(distX: Float, distY: Float): Boolean {
        if (displayType == ImageZoomTypes.DisplayType.HORIZONTAL) {
            constrainHorizontal(distX)
        } else if (displayType == ImageZoomTypes.DisplayType.VERTICAL) {
            constrainVertical(distY)
        }
        invalidate()
        return true
    }

    override fun onScroll(distX: Float, distY: Float): Boolean {
        if (displayType == ImageZoomTypes.DisplayType.HORIZONTAL) {
            val distance = constrainHorizontal(distX)
            mirrorCallback?.onMirrorScroll(distance, 0f)
        } else if (displayType == ImageZoomTypes.DisplayType.VERTICAL) {
            val distance = constrainVertical(distY)
            mirrorCallback?.onMirrorScroll(0f, distance)
        } else {
            panBy(-distX, -distY)
        }
        invalidate()
        return true
    }

    override fun onMirrorScroll(distanceX: Float, distanceY: Float) {
        // Negated so the partner's motion shows up here in the opposite direction.
        dragMirror(-distanceX, -distanceY)
    }
    constructor(context: Context) : super(context) {
        // mirrorMode is switched on in both constructors.
        mirrorMode = true
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        mirrorMode = true
    }

    fun setCallbackMirror(mirrorCallback: MirrorCallback?) {
        this.mirrorCallback = mirrorCallback
    }

    override fun onMirrorFirstTranslate(displayType: ImageZoomTypes.DisplayType?, matrix: Matrix?, distanceX: Float, distanceY: Float) {
        when (displayType) {
            ImageZoomTypes.DisplayType.HORIZONTAL -> {
                // Half the bitmap width minus half the view width: 800 and 400 give 200, so the
                // matrix moves the image 200 to the left. (right - left) / 2 is integer division
                // on the view width.
                val boundHorizontal = (bitmapRect.right - bitmapRect.left) / 2 - (right - left) / 2
                matrix?.postTranslate(-boundHorizontal, distanceY)
            }

            ImageZoomTypes.DisplayType.VERTICAL -> {
                val boundVertical = (bitmapRect.bottom - bitmapRect.top) / 2 - (bottom - top) / 2
                matrix?.postTranslate(distanceX, -boundVertical)
                Log.d("DEV", "onMirrorFirstTranslate: bound$boundVertical")
            }

            else -> {}
        }
    }
}
