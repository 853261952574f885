package com.obvador.familyphoto.ui.customview.template

import com.obvador.familyphoto.base.PhotoEditViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds everything both steps need; the same needsUpdate goes to the loader and the apply step so
 * they agree.
 */
internal class FilterLoadContinuation(
    private val style: TVFreeStyle,
    private val needsUpdate: Boolean,
    private val viewModel: PhotoEditViewModel,
    private val listener: FreeStyleListener
) {
    // Loads the bitmaps on the IO dispatcher, then hands them to the listener on the main thread.
    suspend operator fun invoke() {
        val blendBitmaps = withContext(Dispatchers.IO) {
            LoadBlendBitmapsLambda(style, needsUpdate, viewModel)()
        }
        // Runs only after the IO block returns, so the apply step always gets the fully loaded
        // result.
        withContext(Dispatchers.Main) {
            ApplyBlendLambda(blendBitmaps, listener, needsUpdate, viewModel)()
        }
    }
}
