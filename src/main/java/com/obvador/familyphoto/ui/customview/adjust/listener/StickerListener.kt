/*
 * One call per tapped sticker, carrying its MoreSticker and no list position.
 */
package com.obvador.familyphoto.ui.customview.adjust.listener

import com.obvador.familyphoto.data.remote.response.MoreSticker

/** A tap on a sticker of a sticker grid. */
interface StickerListener {
    fun onStickerSelected(moreSticker: MoreSticker)
}
