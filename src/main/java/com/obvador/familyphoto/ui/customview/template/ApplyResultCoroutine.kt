/*
 * Hands a built transform result to the frame callback, then ends preparing.
 */
package com.obvador.familyphoto.ui.customview.template

import com.obvador.familyphoto.base.PhotoEditViewModel
import com.library.photo.frame.customview.imagezoom.TransformType

internal suspend fun TVFrame.applyResultCoroutine(
    bitmapPair: BitmapPair?, vmPhotoEdit: PhotoEditViewModel, type: TransformType
) {
    // A null pair skips the callback, but a (null, null) pair still fires it with a null bitmap.
    bitmapPair?.let {
        callbackFrame?.onImageZoomed(0f, it.first, type)
    }
    vmPhotoEdit.stopPreparing()
}
