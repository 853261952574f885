/*
 * BlendAdapter calls it with the tapped row's index and item, after moving its highlight.
 */
package com.obvador.familyphoto.ui.customview.adjust.listener

import com.library.photo.frame.filter.BlendItem

/** A tap on an overlay of the blend panel, or the end of a strength drag on it. */
interface BlendCallback {
    fun onBlendSelected(position: Int, blendItem: BlendItem?)
}
