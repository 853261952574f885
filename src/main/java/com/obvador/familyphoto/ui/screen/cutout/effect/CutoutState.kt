/*
 * Sealed root of cutout states, so a when over its subclasses can be exhaustive.
 */
package com.obvador.familyphoto.ui.screen.cutout.effect

import com.obvador.familyphoto.base.BaseState

sealed class CutoutState : BaseState()
