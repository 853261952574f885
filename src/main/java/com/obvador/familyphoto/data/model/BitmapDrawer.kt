/*
 * Paints a background into a canvas region of width by height pixels. With no bitmap it fills the
 * canvas with the background colour, with tiling on it repeats the bitmap, and otherwise it copies
 * the bitmap's top-left width-by-height area one-to-one. Callers set the size, bitmap, colour and
 * tiling before calling draw, which does nothing until both width and height are positive. The
 * actual size starts at 640 by 640, only grows through the size setters, and draw then recomputes
 * actualHeight from the width/height ratio.
 */
package com.obvador.familyphoto.data.model

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable

class BitmapDrawer {
    private var backgroundColor = 0
    var actualHeight: Int = 640
        private set
    var actualWidth: Int = 640
        private set
    private var bitmap: Bitmap? = null
    private var borderColor = 0
    private val mPaint = Paint()
    private var isTile = false

    /**
     * Raising height above actualHeight lifts actualHeight too, while smaller values leave it
     * unchanged.
     */
    var height = 0
        set(value) {
            field = value
            if (value > this.actualHeight) {
                this.actualHeight = value
            }
        }

    var width = 0
        set(value) {
            field = value
            if (value > this.actualWidth) {
                this.actualWidth = value
            }
        }

    init {
        mPaint.isDither = true
        mPaint.isFilterBitmap = true
    }

    constructor(backgroundBitmap: Bitmap?) {
        bitmap = backgroundBitmap
    }

    fun draw(canvas: Canvas) {
        if (this.width > 0 && this.height > 0) {
            // Example: actualWidth 640, width 320 and height 480 give 640 * 1.5 = 960, replacing
            // whatever the height setter stored.
            this.actualHeight = (this.actualWidth * (this.height.toFloat() / this.width.toFloat())).toInt()
            if (this.bitmap == null) {
                Rect(0, 0, this.width, this.height)
                canvas.drawColor(this.backgroundColor)
                return
            }
            if (isTile) {
                val drawable = BitmapDrawable(this.bitmap)
                drawable.setTileModeXY(
                    Shader.TileMode.REPEAT,
                    Shader.TileMode.REPEAT
                )
                drawable.setDither(true)
                drawable.bounds = Rect(0, 0, this.width, this.height)
                drawable.draw(canvas)
                return
            }
            // Source and destination rects are identical, so the bitmap is clipped to its top-left
            // region but never scaled.
            canvas.drawBitmap(
                this.bitmap!!,
                Rect(0, 0, this.width, this.height),
                Rect(0, 0, this.width, this.height),
                mPaint
            )
        }
    }

    fun setBackgroundColor(color: Int) {
        this.backgroundColor = color
    }

    fun setBitmap(bitmap: Bitmap?) {
        this.bitmap = bitmap
    }

    fun setTile(tile: Boolean) {
        this.isTile = tile
    }
}
