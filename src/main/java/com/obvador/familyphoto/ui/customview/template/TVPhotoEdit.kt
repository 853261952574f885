package com.obvador.familyphoto.ui.customview.template

import com.obvador.familyphoto.base.PhotoEditViewModel
import com.obvador.familyphoto.data.model.brush.EffectType
import com.obvador.familyphoto.ui.customview.template.stickerhost.BitmapEffect
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Each task collects the bitmaps off the main thread, then applies them and notifies the view model on the main thread.
fun TVPhotoEdit.Effects.EditActionHolder.blend(edit: TVPhotoEdit, flag: Boolean, vm: PhotoEditViewModel): suspend () -> Unit = {
    val bitmaps = withContext(Dispatchers.Default) {
        // Only building the lambda happens at the call; collecting starts when the returned task
        // is invoked.
        edit.collectBitmaps(flag, vm.config, EffectType.BLEND)
    }
    withContext(Dispatchers.Main) {
        // When nothing is collected, neither applyEffect nor stopPreparing runs on this path.
        if (bitmaps.isNotEmpty()) {
            applyEffect(bitmaps, flag, BitmapEffect.BLEND)
            // Called after applyEffect, so it runs only once the bitmaps are applied.
            vm.stopPreparing()
        }
    }
}

/**
 * Same steps and types as blend; only the function name differs.
 */
fun TVPhotoEdit.Effects.EditActionHolder.blendSecond(edit: TVPhotoEdit, flag: Boolean, vm: PhotoEditViewModel): suspend () -> Unit = {
    val bitmaps = withContext(Dispatchers.Default) {
        edit.collectBitmaps(flag, vm.config, EffectType.BLEND)
    }
    withContext(Dispatchers.Main) {
        if (bitmaps.isNotEmpty()) {
            applyEffect(bitmaps, flag, BitmapEffect.BLEND)
            vm.stopPreparing()
        }
    }
}

fun TVPhotoEdit.Effects.EditActionHolder.filter(edit: TVPhotoEdit, flag: Boolean, vm: PhotoEditViewModel): suspend () -> Unit = {
    val bitmaps = withContext(Dispatchers.Default) {
        edit.collectBitmaps(flag, vm.config, EffectType.FILTER)
    }
    withContext(Dispatchers.Main) {
        if (bitmaps.isNotEmpty()) {
            applyEffect(bitmaps, flag, BitmapEffect.FILTER)
            vm.stopPreparing()
        }
    }
}
