/*
 * A cutout screen state that carries a background bitmap.
 */
package com.obvador.familyphoto.ui.screen.cutout

import android.graphics.Bitmap

class BackgroundCutout(val bmpBackground: Bitmap) : CutoutState()
