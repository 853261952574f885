/*
 * Collects the frame's bitmaps with the filter effect and the view model's config;
 * processFramesCoroutine calls it off the main thread.
 */
package com.obvador.familyphoto.ui.customview.template

import android.graphics.Bitmap
import com.obvador.familyphoto.base.PhotoEditViewModel
import com.obvador.familyphoto.data.model.brush.EffectType

internal fun TVFrame.decodeFramesCoroutine(
    isPrint: Boolean, vmPhotoEdit: PhotoEditViewModel
): List<Bitmap?> {
    return collectBitmaps(isPrint, vmPhotoEdit.config, EffectType.FILTER)
}
