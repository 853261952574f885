/*
 * Runs the adjust update in two phases: bitmaps load on Dispatchers.Default, then applyCoroutine
 * receives the list on Dispatchers.Main.
 */
package com.obvador.familyphoto.ui.customview.template

import com.obvador.familyphoto.ui.customview.template.CallbackFactory.TemplateCallback
import com.obvador.familyphoto.base.PhotoEditViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class AdjustRunPipeline(
    private val frame: TVFrame,
    private val passiveUpdate: Boolean,
    private val viewModel: PhotoEditViewModel,
    private val callback: TemplateCallback,
) {
    suspend operator fun invoke() {
        val list =
            withContext(Dispatchers.Default) {
                AdjustLoadBitmaps(frame, passiveUpdate, viewModel)()
            }
        // The switch to Main happens only after loading returns, so apply gets the complete list.
        withContext(Dispatchers.Main) {
            applyCoroutine(list, callback, passiveUpdate, viewModel)
        }
    }
}
