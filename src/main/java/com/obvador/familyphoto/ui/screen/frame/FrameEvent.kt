/*
 * Sealed BaseState root for frame events; its subclasses must share this package and module.
 */
package com.obvador.familyphoto.ui.screen.frame

import com.obvador.familyphoto.base.BaseState

sealed class FrameEvent : BaseState()
