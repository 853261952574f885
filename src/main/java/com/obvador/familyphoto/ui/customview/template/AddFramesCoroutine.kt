package com.obvador.familyphoto.ui.customview.template

import com.obvador.familyphoto.ui.customview.template.CallbackFactory.TemplateCallback
import android.graphics.Bitmap
import com.obvador.familyphoto.base.PhotoEditViewModel
import com.obvador.familyphoto.ui.customview.template.stickerhost.BitmapEffect

internal fun addFramesCoroutine(
    bitmaps: List<Bitmap?>,
    callback: TemplateCallback,
    isPrint: Boolean,
    vmPhotoEdit: PhotoEditViewModel
) {
    // With an empty list the callback does not run, but preparing still ends.
    if (bitmaps.isNotEmpty()) {
        callback.updateBitmaps(bitmaps, isPrint, BitmapEffect.FILTER)
    }
    vmPhotoEdit.stopPreparing()
}
