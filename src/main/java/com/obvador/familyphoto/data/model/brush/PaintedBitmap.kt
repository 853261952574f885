/*
 * Places a bitmap at x, y with its own copy of the given Paint.
 */
package com.obvador.familyphoto.data.model.brush

import android.graphics.Bitmap
import android.graphics.Paint

class PaintedBitmap(
    val bitmap: Bitmap,
    val x: Float,
    val y: Float,
    mDrawPaint: Paint,
) {
    val mDrawPaint: Paint = Paint(mDrawPaint)
}
