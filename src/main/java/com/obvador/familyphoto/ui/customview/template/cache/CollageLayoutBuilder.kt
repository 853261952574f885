/*
 * Lays out count photos as a loose collage. splitCounts divides them into rows; buildLayout spaces
 * columns evenly across width and rows evenly down height. Each photo gets a random tilt and
 * horizontal jitter as matrices. splitCounts also sets hasRemainder and remainderSize, which
 * buildLayout reads afterwards, so it must run first in each call.
 */
package com.obvador.familyphoto.ui.customview.template.cache

import android.content.Context
import android.graphics.Matrix
import app.bitmap.util.BitmapUtils
import com.obvador.familyphoto.data.model.`object`.model.MatrixModel
import com.obvador.familyphoto.utils.DisplayUtils
import java.util.Random
import kotlin.math.ceil

class CollageLayoutBuilder(private val context: Context) : LayoutProvider {
    private var hasRemainder: Boolean = false
    private var remainderSize: Int = 0

    /**
     * Divides and rounds up when both operands share a sign. For example, 7 and 2 give 3 with
     * remainder 1, so the result is 4.
     */
    private fun ceilDivide(dividend: Int, divisor: Int): Int {
        var result = dividend / divisor
        val remain = dividend % divisor

        if (remain != 0 && (divisor > 0) == (dividend > 0)) {
            result++
        }
        return result
    }

    // Splits the photos into rows; a shorter last row is remembered for its own spacing
    private fun splitCounts(totalCount: Int): IntArray {
        // For 7, threshold 4 gives 2 rows and base ceilDivide(7, 2) = 4, so the rows are [4, 3]
        // with remainderSize 3. For 6 the rows are [3, 3], and the last still counts as a
        // remainder row. A count of 4 or fewer never sets one.
        val pieceThreshold = when {
            totalCount > 6 -> 4.0
            totalCount > 3 -> 3.0
            else -> 1.0
        }

        val segmentCount = ceil(totalCount / pieceThreshold).toInt()

        val segments = IntArray(segmentCount)
        val base = if (totalCount > 3) ceilDivide(totalCount, segmentCount) else 1
        var remainingCount = totalCount
        // Both fields are reset on every call because they outlive it.
        hasRemainder = false
        remainderSize = 0

        for (i in 0 until segmentCount) {
            if (remainingCount > base) {
                segments[i] = base
            } else {
                segments[i] = remainingCount
                if (totalCount > 4) {
                    hasRemainder = true
                    remainderSize = remainingCount
                }
            }
            remainingCount -= segments[i]
        }
        return segments
    }

    private fun randomInRange(from: Int, to: Int): Int {
        val rand = Random()
        // Both ends are inclusive, so from == to always gives from.
        return rand.nextInt(to - from + 1) + from
    }

    override fun buildLayout(count: Int, width: Float, height: Float): List<MatrixModel> {
        val rawLayout = mutableListOf<MatrixModel>()
        val ratio = BitmapUtils.getSizeForRatio(
            DisplayUtils.getScreenWidth(context),
            count
        )

        val segments = splitCounts(count)
        val row = segments.size
        // The first row is the widest, so its size sets the column count. count must be at least 1
        // for segments[0] to exist.
        val column = segments[0]

        val offsetXArray = FloatArray(column)
        val offsetYArray = FloatArray(row)
        // Offsets for the photos of the shorter last row
        val remx = FloatArray(remainderSize)

        // This is the jitter bound: width 1000 over 2 rows allows up to 50 either way.
        val randomRange = (width / row / 10).toInt()
        val colW = width / column
        // Centres a ratio-wide photo in the first column; later columns step by colW.
        offsetXArray[0] = (colW - ratio) / 2


        if (count == 1) {
            offsetYArray[0] = (ratio / 2).toFloat()
        } else {
            offsetYArray[0] = 0f
        }

        for (c in 1 until column) {
            offsetXArray[c] = offsetXArray[c - 1] + colW
        }

        for (r in 1 until row) {
            offsetYArray[r] = offsetYArray[r - 1] + (height / row)
        }

        if (hasRemainder) {
            // The last row is spread over the full width by its own count. For example, width 900
            // and 3 photos step by 300, starting at (300 - ratio) / 2.
            remx[0] = (width / remainderSize - ratio) / 2

            for (i in 1 until remainderSize) {
                remx[i] = remx[i - 1] + width / remainderSize
            }
        }

        for (r in 0 until row) {
            val q = segments[r]
            if (q <= 0) continue

            for (c in 0 until q) {
                // Each photo gets a new tilt between -25 and 25 degrees.
                val rotation = randomInRange(-25, 25)
                val randomOffsetX = randomInRange(-randomRange, randomRange)

                val matrixRotation = Matrix().apply {
                    postRotate(rotation.toFloat())
                }

                val matrixTranslate = Matrix()

                val curentOffsetX: Float
                val curentOffsetY: Float

                // Only the last row switches to the remainder offsets.
                if (hasRemainder) {
                    if (r == row - 1) {
                        curentOffsetX = remx[c] + randomOffsetX
                        curentOffsetY = offsetYArray[r]
                    } else {
                        curentOffsetX = offsetXArray[c] + randomOffsetX
                        curentOffsetY = offsetYArray[r]
                    }
                } else {
                    curentOffsetX = offsetXArray[c] + randomOffsetX
                    curentOffsetY = offsetYArray[r]
                }

                matrixTranslate.postTranslate(curentOffsetX, curentOffsetY)

                val matrixScale = Matrix()
                rawLayout.add(
                    MatrixModel(
                        matrixTranslate,
                        matrixScale,
                        matrixRotation,
                        ratio
                    )
                )
            }
        }
        return rawLayout
    }
}
