/*
 * Takes the result of a bitmap load and passes it on to the editor. A non-null bitmap goes into
 * slot 0 of the bitmap manager and, with a border added, to the frame callback. The frame view
 * receives the bitmap even when it is null.
 */
package com.obvador.familyphoto.ui.customview.template

import android.graphics.Bitmap
import app.bitmap.util.BitmapLoader
import app.bitmap.util.BitmapUtils
import com.obvador.familyphoto.ui.screen.multiselector.ScreenType

class EditPhotoBitmapCallback(
    private val edit: TVPhotoEdit,
) : BitmapLoader.BitmapLoadCallback {
    override fun onLoadFailed() {}

    override fun onBitmapLoaded(bitmap: Bitmap?) {
        if (bitmap != null) {
            edit.bitmapManager.setBitmapAt(bitmap, 0, ScreenType.EDITPHOTO)
        }
        edit.clFrame?.setFrameBitmap(bitmap, 0)
        if (bitmap != null) {
            // The border is 2 dp converted to pixels and truncated. For example, density 2.75
            // gives 5.5, so the border is 5 px.
            val bordered = BitmapUtils.addBorder(
                bmp = bitmap,
                borderSize = (2 * edit.context.resources.displayMetrics.density).toInt(),
            )
            edit.callbackFrame?.onBitmapReady(bordered)
        }
    }
}
