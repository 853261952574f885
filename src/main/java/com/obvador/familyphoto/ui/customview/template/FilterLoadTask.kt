/*
 * Collects the frame's bitmaps for the filter effect, and FilterPipeline runs it on the Default
 * dispatcher.
 */
package com.obvador.familyphoto.ui.customview.template

import android.graphics.Bitmap
import com.obvador.familyphoto.base.PhotoEditViewModel
import com.obvador.familyphoto.data.model.brush.EffectType

internal class FilterLoadTask(
    private val frame: TVFrame,
    private val passiveUpdate: Boolean,
    private val viewModel: PhotoEditViewModel,
) {
    /**
     * The config is taken from the view model on each call.
     */
    suspend operator fun invoke(): List<Bitmap?> =
        frame.collectBitmaps(passiveUpdate, viewModel.config, EffectType.FILTER)
}
