package com.obvador.familyphoto.ui.customview.template

import com.obvador.familyphoto.base.PhotoEditViewModel
import com.obvador.familyphoto.data.model.brush.EffectType
import com.obvador.familyphoto.ui.customview.template.stickerhost.BitmapEffect
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Same steps as LoadAndApplyFilters: bitmaps are collected off the main thread and applied on it.
 */
internal class LoadAndApplyFiltersRetry(
    private val style: TVFreeStyle,
    private val needsUpdate: Boolean,
    private val viewModel: PhotoEditViewModel,
    private val listener: FreeStyleListener
) {
    // Collects the filter bitmaps on the IO dispatcher and applies them on the main thread.
    suspend operator fun invoke() {
        val effectBitmaps = withContext(Dispatchers.IO) {
            style.collectBitmaps(needsUpdate, viewModel.config, EffectType.FILTER)
        }
        withContext(Dispatchers.Main) {
            // If nothing was collected, nothing is applied, but preparing still ends.
            if (effectBitmaps.isNotEmpty()) {
                listener.applyBitmapsToStickers(effectBitmaps, needsUpdate, BitmapEffect.FILTER)
            }
            viewModel.stopPreparing()
        }
    }
}
