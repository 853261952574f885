/*
 * A FrameCommand variant with no fields, so only its type identifies it.
 */
package com.obvador.familyphoto.ui.screen.frame

class ShowFrameState : FrameCommand()
