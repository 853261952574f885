/*
 * Runs a suspendable job that collects blend bitmaps from the style away from the main thread. A
 * non-empty result goes to the listener as a blend effect. The view model's preparing state then
 * ends on the main thread.
 */
package com.obvador.familyphoto.ui.customview.template

import com.obvador.familyphoto.base.PhotoEditViewModel
import com.obvador.familyphoto.data.model.brush.EffectType
import com.obvador.familyphoto.ui.customview.template.stickerhost.BitmapEffect
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class FilterLoadContinuation(
    private val style: TVFreeStyle,
    private val needsUpdate: Boolean,
    private val viewModel: PhotoEditViewModel,
    private val listener: FreeStyleListener
) {
    // Loads the bitmaps on the IO dispatcher, then hands them to the listener on the main thread.
    suspend operator fun invoke() {
        val blendBitmaps = withContext(Dispatchers.IO) {
            style.collectBitmaps(needsUpdate, viewModel.config, EffectType.BLEND)
        }
        withContext(Dispatchers.Main) {
            // An empty collection skips the listener.
            if (blendBitmaps.isNotEmpty()) {
                listener.applyBitmapsToStickers(blendBitmaps, needsUpdate, BitmapEffect.BLEND)
            }
            // Runs whether or not bitmaps were applied, so preparing ends even when none were
            // found.
            viewModel.stopPreparing()
        }
    }
}
