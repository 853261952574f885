/*
 * A cutout state pairing an optional foreground and a background with a cutout type.
 */
package com.obvador.familyphoto.ui.screen.cutout

import android.graphics.Bitmap
import com.obvador.familyphoto.image.cutout.CutoutType

class TypedCutout(val foreground: Bitmap?, val bmpBackground: Bitmap, val cutoutType: CutoutType) :
    CutoutState()
