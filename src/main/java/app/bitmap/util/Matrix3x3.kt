package app.bitmap.util

/**
 * A 3x3 affine matrix in android.graphics.Matrix value order (MSCALE_X, MSKEW_X, MTRANS_X, MSKEW_Y,
 * MSCALE_Y, MTRANS_Y, MPERSP_0, MPERSP_1, MPERSP_2), used to map view points back to bitmap pixels.
 */
class Matrix3x3(private val values: FloatArray) {

    fun getValues(): FloatArray = values.copyOf()

    /** The inverse matrix (adjugate over determinant); a singular matrix gives the identity. */
    fun inverse(): Matrix3x3 {
        val m = values.map { it.toDouble() }
        val a = m[0]; val b = m[1]; val c = m[2]
        val d = m[3]; val e = m[4]; val f = m[5]
        val g = m[6]; val h = m[7]; val i = m[8]
        val det = a * (e * i - f * h) - b * (d * i - f * g) + c * (d * h - e * g)
        if (det == 0.0) return Matrix3x3(floatArrayOf(1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f))
        val inv = doubleArrayOf(
            e * i - f * h, c * h - b * i, b * f - c * e,
            f * g - d * i, a * i - c * g, c * d - a * f,
            d * h - e * g, b * g - a * h, a * e - b * d
        )
        return Matrix3x3(FloatArray(9) { (inv[it] / det).toFloat() })
    }
}
