/*
 * A FrameState variant whose constructor takes an integer index argument.
 */
package com.obvador.familyphoto.ui.screen.frame

class SizedFrameState(index: Int) : FrameState()
