/*
 * The sealed root shared by every cutout screen state type.
 */
package com.obvador.familyphoto.ui.screen.cutout

import com.obvador.familyphoto.base.BaseState

sealed class CutoutState : BaseState()
