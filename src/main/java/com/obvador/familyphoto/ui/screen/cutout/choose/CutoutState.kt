/*
 * Sealed base for the states the cutout choose screen publishes.
 */
package com.obvador.familyphoto.ui.screen.cutout.choose

import com.obvador.familyphoto.base.BaseState

sealed class CutoutState : BaseState()
