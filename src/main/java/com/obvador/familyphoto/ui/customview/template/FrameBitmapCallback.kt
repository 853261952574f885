/*
 * Handles a bitmap loaded for the frame's current cell, or index 0 without clFrame. It stores the
 * bitmap, sets it on the cell and passes a bordered version to the frame callback.
 */
package com.obvador.familyphoto.ui.customview.template

import android.graphics.Bitmap
import app.bitmap.util.BitmapLoader
import app.bitmap.util.BitmapUtils
import com.obvador.familyphoto.ui.screen.multiselector.ScreenType

class FrameBitmapCallback(private val frame: TVFrame) : BitmapLoader.BitmapLoadCallback {
    override fun onBitmapLoaded(bitmap: Bitmap?) {
        if (bitmap != null) {
            frame.bitmapManager.setBitmapAt(
                bitmap, frame.clFrame?.indexCurrent ?: 0, ScreenType.FRAME
            )
        }
        // Recounted even for a null bitmap.
        frame.imagecount = frame.bitmapManager.countEdited()
        frame.clFrame?.setFrameBitmap(bitmap, frame.clFrame?.indexCurrent ?: 0)
        bitmap?.let {
            // A density of 2.75 gives a 2-pixel border, since toInt truncates.
            val bordered = BitmapUtils.addBorder(it, (frame.context.resources.displayMetrics.density).toInt())
            frame.callbackFrame?.onBitmapReady(bordered)
        }
    }

    override fun onLoadFailed() {}
}
