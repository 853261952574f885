/*
 * Follows the same two-dispatcher order as processFramesCoroutine, but loads through a
 * BlendLoadStep and applies through a BlendApplyStep, each built and invoked at once.
 */
package com.obvador.familyphoto.ui.customview.template

import com.obvador.familyphoto.ui.customview.template.CallbackFactory.TemplateCallback
import com.obvador.familyphoto.base.PhotoEditViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Loads off the main thread, then applies the result on it.
internal suspend fun TVFrame.loadFramesCoroutine(
    isPrint: Boolean,
    vmPhotoEdit: PhotoEditViewModel,
    callback: TemplateCallback
) {
    // Inside withContext, plain this is the coroutine scope, so the label is what passes the
    // TVFrame.
    val bitmaps = withContext(Dispatchers.Default) { BlendLoadStep(this@loadFramesCoroutine, isPrint, vmPhotoEdit)() }
    withContext(Dispatchers.Main) {
        BlendApplyStep(bitmaps, callback, isPrint, vmPhotoEdit)()
    }
}
