/*
 * Tells where a picked frame came from: favorites or an online category.
 */
package com.obvador.familyphoto.ui.screen.framepicker.listener

sealed class FrameSelection {
    object Favorite : FrameSelection()
    class Online(val categoryId : String?) : FrameSelection()
}
