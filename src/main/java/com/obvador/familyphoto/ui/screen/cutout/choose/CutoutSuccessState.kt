/*
 * A finished cutout: the cut bitmap and the cutout type that produced it.
 */
package com.obvador.familyphoto.ui.screen.cutout.choose

import android.graphics.Bitmap
import com.obvador.familyphoto.image.cutout.CutoutType

class CutoutSuccessState(val bitmap: Bitmap, val cutoutType: CutoutType) : CutoutState()
