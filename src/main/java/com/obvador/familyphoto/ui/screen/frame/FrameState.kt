/*
 * Sealed root of frame states, so a when over its subclasses can be exhaustive.
 */
package com.obvador.familyphoto.ui.screen.frame

import com.obvador.familyphoto.base.BaseState

sealed class FrameState : BaseState()
