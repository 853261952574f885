/*
 * Collects the frame's bitmaps on Dispatchers.Default with decodeFramesCoroutine, then on the main
 * thread hands them to addFramesCoroutine, which also ends preparing.
 */
package com.obvador.familyphoto.ui.customview.template

import com.obvador.familyphoto.ui.customview.template.CallbackFactory.TemplateCallback
import com.obvador.familyphoto.base.PhotoEditViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun TVFrame.processFramesCoroutine(
    isPrint: Boolean,
    vmPhotoEdit: PhotoEditViewModel,
    callback: TemplateCallback
) {
    val bitmaps = withContext(Dispatchers.Default) { decodeFramesCoroutine(isPrint, vmPhotoEdit) }
    withContext(Dispatchers.Main) { addFramesCoroutine(bitmaps, callback, isPrint, vmPhotoEdit) }
}
