package com.obvador.familyphoto.ui.customview.template

import com.obvador.familyphoto.base.PhotoEditViewModel
import com.obvador.familyphoto.data.model.brush.EffectType
import com.obvador.familyphoto.ui.customview.template.stickerhost.BitmapEffect
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class LoadAndApplyFilters(
    private val style: TVFreeStyle,
    private val needsUpdate: Boolean,
    private val viewModel: PhotoEditViewModel,
    private val listener: FreeStyleListener
) {
    // Collects the filter bitmaps on the IO dispatcher and applies them on the main thread.
    suspend operator fun invoke() {
        val result = withContext(Dispatchers.IO) {
            style.collectBitmaps(needsUpdate, viewModel.config, EffectType.FILTER)
        }
        withContext(Dispatchers.Main) {
            // An empty result skips the listener, but preparing still ends.
            if (result.isNotEmpty()) {
                listener.applyBitmapsToStickers(result, needsUpdate, BitmapEffect.FILTER)
            }
            // Called after the listener has the bitmaps, still on the main thread.
            viewModel.stopPreparing()
        }
    }
}
