/*
 * Treats the committed string as an image file path: it decodes that file, then either adds a new
 * text sticker to the edit view or swaps the bitmap of the currently selected sticker, and deletes
 * the file on both paths.
 */
package com.obvador.familyphoto.ui.customview.template

import android.graphics.BitmapFactory
import android.graphics.Matrix
import com.obvador.familyphoto.base.listener.TextCallback
import com.obvador.familyphoto.data.model.TextItem
import com.obvador.familyphoto.ui.customview.StickerViewEdit
import java.io.File

class ImageEditCallback(
    private val edit: TVPhotoEdit
) : TextCallback {
    override fun onTextCommitted(text: String, textItem: TextItem, isNewText: Boolean) {
        val decodeFile = BitmapFactory.decodeFile(text)
        if (isNewText) {
            val context = this.edit.context
            this.edit.addTextSticker(
                context, decodeFile, textItem, SetCurrentEditFunction(this.edit), this.edit.callback
            )
            // A newly added sticker leaves the current view out of edit mode.
            if (this.edit.mCurrentView != null) {
                edit.mCurrentView?.setInEdit(false)
            }
        } else {
            // Swap the bitmap of the current sticker while keeping its translation
            val stickerViewEdit = this.edit.mCurrentView as StickerViewEdit
            val currentMatrix = stickerViewEdit.stickerMatrix
            val values = FloatArray(9)
            currentMatrix.getValues(values)
            // The new width and height come from the bitmap just decoded, while the translation
            // and rotation come from the old sticker.
            stickerViewEdit.updateBitmap(
                decodeFile, floatArrayOf(
                    decodeFile.width.toFloat(), decodeFile.height.toFloat(),
                    values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y], stickerViewEdit.rotationDegree
                )
            )
        }
        File(text).delete()
    }
}
