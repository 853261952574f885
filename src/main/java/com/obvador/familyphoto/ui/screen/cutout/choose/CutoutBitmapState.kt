/*
 * Wraps a photo loaded from a path as a cutout state.
 */
package com.obvador.familyphoto.ui.screen.cutout.choose

import android.graphics.Bitmap

class CutoutBitmapState(val bitmap: Bitmap): CutoutState()
