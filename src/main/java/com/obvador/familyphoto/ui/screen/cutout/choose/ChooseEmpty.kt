package com.obvador.familyphoto.ui.screen.cutout.choose

/**
 * Holds no fields of its own, so only its type distinguishes it from other CutoutState values.
 */
class ChooseEmpty : CutoutState()
