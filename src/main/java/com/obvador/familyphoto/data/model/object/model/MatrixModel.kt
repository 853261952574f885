/*
 * Holds separate translate, scale and rotate matrices plus a private image size, and compares and
 * hashes over all four; the matrices are stored by reference, so mutating one changes this model's
 * equality and hash.
 */
package com.obvador.familyphoto.data.model.`object`.model

import android.graphics.Matrix

class MatrixModel (
    val matrixTranslate: Matrix,
    val matrixScale: Matrix,
    val matrixRotate: Matrix,
    private val imageSize: Int
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MatrixModel) return false

        // Matrix equals compares the matrix values, so distinct Matrix objects with equal entries
        // count as equal.
        if (matrixTranslate != other.matrixTranslate) return false
        if (matrixScale != other.matrixScale) return false
        if (matrixRotate != other.matrixRotate) return false
        if (imageSize != other.imageSize) return false

        return true
    }

    override fun hashCode(): Int {
        var result = matrixTranslate.hashCode()
        result = 31 * result + matrixScale.hashCode()
        result = 31 * result + matrixRotate.hashCode()
        result = 31 * result + imageSize
        return result
    }

    override fun toString(): String {
        return "MatrixModel(matrixTranslate=$matrixTranslate, matrixScale=$matrixScale, matrixRotate=$matrixRotate, imageSize=$imageSize)"
    }
}
