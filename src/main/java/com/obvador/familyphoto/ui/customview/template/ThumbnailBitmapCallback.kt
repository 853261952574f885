/*
 * Swaps a loaded bitmap into the frame's current cell, or index 0 without clFrame. The cell's old
 * model is cleared before the new bitmap is stored.
 */
package com.obvador.familyphoto.ui.customview.template

import android.graphics.Bitmap
import app.bitmap.util.BitmapLoader
import com.obvador.familyphoto.ui.screen.multiselector.ScreenType

class ThumbnailBitmapCallback(private val frame: TVFrame) : BitmapLoader.BitmapLoadCallback {
    override fun onBitmapLoaded(bitmap: Bitmap?) {
        if (bitmap != null) {
            // Replace what is stored at the current index
            frame.bitmapManager.clearModel(frame.clFrame?.indexCurrent ?: 0)
            frame.bitmapManager.setBitmapAt(
                bitmap, frame.clFrame?.indexCurrent ?: 0, ScreenType.FRAME
            )
        }
        // Runs for a null bitmap too, passing null to the cell.
        frame.clFrame?.setFrameBitmap(bitmap, frame.clFrame?.indexCurrent ?: 0)
    }

    override fun onLoadFailed() {}
}
