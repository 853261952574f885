package com.obvador.familyphoto.ui.customview.template

import com.obvador.familyphoto.ui.customview.template.CallbackFactory.TemplateCallback
import android.graphics.Bitmap
import com.obvador.familyphoto.base.PhotoEditViewModel
import com.obvador.familyphoto.ui.customview.template.stickerhost.BitmapEffect

internal class BlendApplyStep(
    private val list: List<Bitmap?>,
    private val callback: TemplateCallback,
    private val passiveUpdate: Boolean,
    private val viewModel: PhotoEditViewModel,
) {
    suspend operator fun invoke() {
        // An empty list skips updateBitmaps; stopPreparing is called after any bitmaps reach the
        // callback, and also when there are none.
        if (list.isNotEmpty()) {
            callback.updateBitmaps(list, passiveUpdate, BitmapEffect.BLEND)
        }
        viewModel.stopPreparing()
    }
}
