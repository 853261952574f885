/*
 * A FrameState variant carrying an integer index that callers read as a property.
 */
package com.obvador.familyphoto.ui.screen.frame

class IndexFrameState(val index: Int) : FrameState()
