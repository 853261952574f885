package com.obvador.familyphoto.ui.screen

import com.obvador.familyphoto.base.BaseState

sealed class MainEvent : BaseState()
