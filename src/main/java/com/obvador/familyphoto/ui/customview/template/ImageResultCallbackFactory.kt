/*
 * Applies committed text edits to the frame: ImageResultCallback decodes the rendered image at the
 * given path and either adds it as a new text sticker or swaps it into the sticker being edited,
 * and StickerSetter is the hook that makes a sticker the frame's current edit.
 */
package com.obvador.familyphoto.ui.customview.template

import android.graphics.BitmapFactory
import android.graphics.Matrix
import com.obvador.familyphoto.data.model.TextItem
import com.obvador.familyphoto.ui.customview.EditableImageView
import com.obvador.familyphoto.ui.customview.StickerViewEdit
import com.obvador.familyphoto.base.listener.TextCallback
import java.io.File

internal class ImageResultCallbackFactory(private val frame: TVFrame) : () -> ImageResultCallbackFactory.ImageResultCallback {
    override fun invoke(): ImageResultCallback = ImageResultCallback(frame)

    class ImageResultCallback(private val f: TVFrame) : TextCallback {

        override fun onTextCommitted(path: String, item: TextItem, isAdd: Boolean) {
            val sticker = BitmapFactory.decodeFile(path)
            if (isAdd) {
                f.addTextSticker(f.context, sticker, item, StickerSetter(f), f.callback)
                if (f.mCurrentView != null) {
                    f.mCurrentView?.setInEdit(false)
                }
            } else {
                // Editing replaces the bitmap of the current sticker, which must be a
                // StickerViewEdit, keeping its translation from the matrix and its rotation while
                // taking the new image's width and height.
                val stickerView = f.mCurrentView as StickerViewEdit
                val matrix = stickerView.stickerMatrix
                val values = FloatArray(9)
                matrix.getValues(values)
                stickerView.updateBitmap(
                    sticker, floatArrayOf(
                        sticker.width.toFloat(),
                        sticker.height.toFloat(),
                        values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y], stickerView.rotationDegree
                    )
                )
            }

            // The file is deleted in both branches, after its contents were decoded into memory.
            File(path).delete()
        }

        internal class StickerSetter(private val f: TVFrame) : (EditableImageView) -> Unit {

            override fun invoke(sticker: EditableImageView) {
                f.setCurrentEdit(sticker)
            }

        }
    }
}
