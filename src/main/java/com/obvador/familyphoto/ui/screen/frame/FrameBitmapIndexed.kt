/*
 * A frame state that wraps a private bitmap; index is only a constructor parameter, not a
 * property.
 */
package com.obvador.familyphoto.ui.screen.frame

import android.graphics.Bitmap

class FrameBitmapIndexed(
    index: Int,
    private val bitmap: Bitmap
) : FrameState()
