/*
 * A cutout screen state that carries a single bitmap.
 */
package com.obvador.familyphoto.ui.screen.cutout

import android.graphics.Bitmap

class BitmapCutout(val bitmap: Bitmap) : CutoutState()
