/*
 * Builds a transform's result for the image at the frame view model's current index, off the main
 * thread. A flip stores a flipped copy at that index and re-renders the edit model over the stored
 * bitmap, giving the flipped and rendered pair. A missing source, stored bitmap or render yields
 * null. Rotations and reset return a (null, null) pair.
 */
package com.obvador.familyphoto.ui.customview.template

import com.obvador.familyphoto.ui.screen.frame.FrameViewModel
import com.obvador.familyphoto.ui.screen.multiselector.ScreenType
import com.library.photo.frame.customview.imagezoom.TransformType

internal suspend fun TVFrame.buildResultCoroutine(type: TransformType): BitmapPair? {
    // viewModel must be a FrameViewModel, or the cast throws.
    val index = (viewModel as FrameViewModel).getImageIndex()
    return when (type) {
        // Only flips produce new bitmaps here
        TransformType.HORIZON, TransformType.VERTICAL -> {
            val source = bitmapManager.getBitmapAt(index)
            if (source != null) {
                val flipped = bitmapManager.transformBitmap(source, type)
                bitmapManager.setBitmapAt(
                    flipped, index, ScreenType.FRAME
                )
                val first = bitmapManager.getBitmapAt(index)
                if (first != null) {
                    val model =
                        bitmapManager.getModelAt(false, index)
                    val finalOut = bitmapManager.renderEdit(model, first)
                    finalOut?.let { BitmapPair(flipped, it) }
                } else null
            } else null
        }

        TransformType.ROTATE, TransformType.RESET, TransformType.ROTATE90 -> BitmapPair(
            null,
            null
        )
    }
}
