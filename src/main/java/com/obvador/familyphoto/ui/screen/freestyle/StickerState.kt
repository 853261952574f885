/*
 * Sealed root for the sticker states posted through setStickerState.
 */
package com.obvador.familyphoto.ui.screen.freestyle

import com.obvador.familyphoto.base.BaseState

sealed class StickerState : BaseState()
