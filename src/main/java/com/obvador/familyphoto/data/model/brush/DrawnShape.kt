/*
 * Records one drawn shape by copying the given Path and Paint, so later edits to the caller's
 * objects leave it unchanged.
 */
package com.obvador.familyphoto.data.model.brush

import android.graphics.Paint
import android.graphics.Path

class DrawnShape(path: Path, mDrawPaint: Paint, shapeType: ShapeType) {
    val path: Path
    val drawPaint: Paint
    private val shapeType: ShapeType

    init {
        this.path = Path(path)
        drawPaint = Paint(mDrawPaint)
        this.shapeType = shapeType
    }
}
