/*
 * Render callback that does nothing but write a debug log line.
 */
package com.obvador.familyphoto.ui.customview.adjust

import android.util.Log

object NoOpRenderCallback : () -> Unit {
    override fun invoke() {
        Log.d("DEV", "updateViewTouch: ")
    }
}
