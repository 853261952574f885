package com.obvador.familyphoto.ui.screen.freestyle

/**
 * StickerState without an index.
 */
class FreestyleDefault : StickerState()
