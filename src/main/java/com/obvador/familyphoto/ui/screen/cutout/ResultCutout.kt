/*
 * A cutout screen state that carries a result bitmap.
 */
package com.obvador.familyphoto.ui.screen.cutout

import android.graphics.Bitmap

class ResultCutout(val bitmap: Bitmap) : CutoutState()
