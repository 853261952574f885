/*
 * Sealed root for freestyle screen states, of which FreeStyleLoadedState is one.
 */
package com.obvador.familyphoto.ui.screen.freestyle

import com.obvador.familyphoto.base.BaseState

sealed class FreeStyleState : BaseState()
