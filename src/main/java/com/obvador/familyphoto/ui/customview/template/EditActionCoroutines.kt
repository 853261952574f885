/*
 * Collects adjust-effect bitmaps on a background dispatcher, then applies them through the editor
 * callbacks on the main thread and ends the view model's preparing state.
 */
package com.obvador.familyphoto.ui.customview.template

import com.obvador.familyphoto.base.PhotoEditViewModel
import com.obvador.familyphoto.data.model.brush.EffectType
import com.obvador.familyphoto.ui.customview.template.stickerhost.BitmapEffect
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadAndApplyBitmaps(
    tv: TVPhotoEdit,
    processor: EditorCallbacks,
    isDeleteObject: Boolean,
    viewModelEditor: PhotoEditViewModel,
) {
    // Collection runs on Dispatchers.Default, and the function suspends until it finishes, so the
    // Main block below always sees the complete list.
    val bitmaps = withContext(Dispatchers.Default) {
        tv.collectBitmaps(isDeleteObject, viewModelEditor.config, EffectType.ADJUST)
    }
    withContext(Dispatchers.Main) {
        // With an empty list nothing is applied, but preparing still ends.
        if (bitmaps.isNotEmpty()) {
            processor.applyBitmaps(bitmaps, isDeleteObject, BitmapEffect.ADJUST)
        }
        // Runs only after applyBitmaps returns.
        viewModelEditor.stopPreparing()
    }
}
