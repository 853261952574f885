/*
 * Sealed base for share-screen view states, built on BaseState.
 */
package com.obvador.familyphoto.ui.screen.share

import com.obvador.familyphoto.base.BaseState

sealed class ShareViewState : BaseState()
