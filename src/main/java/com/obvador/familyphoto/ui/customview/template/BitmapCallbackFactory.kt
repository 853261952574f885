/*
 * Decodes the committed text image from the given file path, then either adds it as a new sticker
 * or swaps the bitmap of the current sticker in place, and finally deletes the temporary file in
 * both cases.
 */
package com.obvador.familyphoto.ui.customview.template

import android.graphics.BitmapFactory
import android.graphics.Matrix
import com.obvador.familyphoto.base.listener.TextCallback
import com.obvador.familyphoto.data.model.TextItem
import com.obvador.familyphoto.ui.customview.StickerViewEdit
import java.io.File

/**
 * Nhận bitmap của text: thêm sticker mới hoặc thay bitmap của sticker đang chọn
 */
internal fun TVFreeStyle.createBitmapCallback(): TextCallback = object : TextCallback {
    override fun onTextCommitted(text: String, textItem: TextItem, isAddNew: Boolean) {
        val bitmap = BitmapFactory.decodeFile(text)
        if (isAddNew) {
            addTextSticker(
                context,
                bitmap,
                textItem,
                this@createBitmapCallback::selectStickerEdit,
                callback
            )
            if (mCurrentView != null) {
                mCurrentView?.setInEdit(false)
            }
        } else {
            // The replace path requires mCurrentView to be a StickerViewEdit; if it is null or
            // another view type, the cast throws.
            val stickerView = mCurrentView as StickerViewEdit
            val values = FloatArray(9)
            stickerView.stickerMatrix.getValues(values)
            // The array passes width, height, x, y and rotation in that order, so the new bitmap
            // keeps the old sticker's position and angle.
            stickerView.updateBitmap(
                bitmap,
                floatArrayOf(
                    bitmap.width.toFloat(),
                    bitmap.height.toFloat(),
                    values[Matrix.MTRANS_X],
                    values[Matrix.MTRANS_Y],
                    stickerView.rotationDegree
                )
            )
        }
        // file ảnh tạm của text không còn dùng nữa
        File(text).delete()
    }
}
