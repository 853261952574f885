package com.obvador.familyphoto.ui.customview.template

import android.graphics.Bitmap
import com.obvador.familyphoto.base.PhotoEditViewModel
import com.obvador.familyphoto.ui.customview.template.stickerhost.BitmapEffect
import com.obvador.familyphoto.ui.customview.template.CallbackFactory.TemplateCallback

/**
 * An empty list updates nothing; stopPreparing is reached after the update, or at once when empty.
 */
internal suspend fun applyCoroutine(list: List<Bitmap?>, callback: TemplateCallback, onCreate: Boolean, viewModel: PhotoEditViewModel){
    if(list.isNotEmpty()){
        callback.updateBitmaps(list, onCreate, BitmapEffect.ADJUST)
    }
    viewModel.stopPreparing()


}
