package com.obvador.familyphoto.ui.customview.template

import android.graphics.Bitmap
import com.obvador.familyphoto.base.PhotoEditViewModel
import com.obvador.familyphoto.ui.customview.template.stickerhost.BitmapEffect
import com.obvador.familyphoto.ui.screen.frame.listener.view.ItemEditListener

/**
 * An empty list does nothing; onProcessDone is reached only after a non-empty update.
 */
suspend fun applyCoroutine(list: List<Bitmap>, callback: ItemEditListener, onCreate: Boolean, viewModel: PhotoEditViewModel){
    if(list.isNotEmpty()){
        callback.updateBitmaps(list, onCreate, BitmapEffect.ADJUST)
        viewModel.onProcessDone()
    }


}
