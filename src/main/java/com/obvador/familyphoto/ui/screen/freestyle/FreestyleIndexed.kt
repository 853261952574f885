package com.obvador.familyphoto.ui.screen.freestyle

/**
 * StickerState that carries an index.
 */
class FreestyleIndexed(val index: Int) : StickerState()
