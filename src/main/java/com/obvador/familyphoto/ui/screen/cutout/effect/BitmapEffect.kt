/*
 * A CutoutState variant that carries a bitmap, which may be null.
 */
package com.obvador.familyphoto.ui.screen.cutout.effect

import android.graphics.Bitmap

class BitmapEffect(val bitmap: Bitmap?) : CutoutState()
