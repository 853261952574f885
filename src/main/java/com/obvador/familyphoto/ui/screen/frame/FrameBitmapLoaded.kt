/*
 * A frame state that exposes a loaded Bitmap through a public read-only property.
 */
package com.obvador.familyphoto.ui.screen.frame

import android.graphics.Bitmap

class FrameBitmapLoaded(val bitmap: Bitmap) : FrameState()
