/*
 * Sealed BaseState root for text editing states, such as TextEditAction in this package.
 */
package com.obvador.familyphoto.ui.screen.frame

import com.obvador.familyphoto.base.BaseState

sealed class TextEditState : BaseState()
