/*
 * Splits a transform in two: buildResultCoroutine does the bitmap work on Dispatchers.Default,
 * then applyResultCoroutine calls the callback and ends preparing on the main thread.
 */
package com.obvador.familyphoto.ui.customview.template

import com.obvador.familyphoto.base.PhotoEditViewModel
import com.library.photo.frame.customview.imagezoom.TransformType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun TVFrame.computeResultCoroutine(
    type: TransformType, vmPhotoEdit: PhotoEditViewModel
) {
    val result = withContext(Dispatchers.Default) { buildResultCoroutine(type) }
    withContext(Dispatchers.Main) { applyResultCoroutine(result, vmPhotoEdit, type) }
}
