/*
 * Pairs a list of possibly missing bitmaps with per-item lists of position data.
 */
package com.obvador.familyphoto.data.model

import android.graphics.Bitmap

data class ChangeFrameData(
    val bitmaps: List<Bitmap?>,
    val listAdjustPos: List<List<Any>>
)
