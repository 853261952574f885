package com.obvador.familyphoto.ui.screen

import com.obvador.familyphoto.base.BaseState

sealed class MainEvent : BaseState()

/** A picture was saved and shared: the moment to ask for a rating. */
class ShareSaveState : MainEvent()
