/*
 * Single-method callback for photo taps in the blur list.
 */
package com.obvador.familyphoto.interfaces.listener

/** A photo was tapped in BlurAdapter: its uri and position. */
interface BlurSelectListener {
    fun onBlurSelected(res: String, position: Int)
}
