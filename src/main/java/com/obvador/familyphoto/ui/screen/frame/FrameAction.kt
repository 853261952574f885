/*
 * Sealed BaseState root for frame actions, such as EditorSelection in this package.
 */
package com.obvador.familyphoto.ui.screen.frame

import com.obvador.familyphoto.base.BaseState

sealed class FrameAction : BaseState()
