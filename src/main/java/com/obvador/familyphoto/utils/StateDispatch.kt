/*
 * Routes a canvas state to the matching setter of whichever editor view model receives it.
 * FrameViewModel takes all four kinds. PhotoEditorViewModel takes three, and a FrameCommand sent
 * to it goes nowhere. Any other view model ignores every state.
 */
package com.obvador.familyphoto.utils

import com.obvador.familyphoto.base.BaseState
import com.obvador.familyphoto.base.PhotoEditViewModel
import com.obvador.familyphoto.ui.screen.frame.FrameAction
import com.obvador.familyphoto.ui.screen.frame.FrameCommand
import com.obvador.familyphoto.ui.screen.frame.FrameState
import com.obvador.familyphoto.ui.screen.frame.FrameViewModel
import com.obvador.familyphoto.ui.screen.frame.TextEditState
import com.obvador.familyphoto.ui.screen.photoeditor.PhotoEditorViewModel

/**
 * Posts a state from the canvas (a slot tapped, a slot's "+" tapped, a text added) to the editor's
 * view model, into the LiveData of its kind. A state the view model has no LiveData for is
 * dropped.
 */
fun PhotoEditViewModel.dispatchState(state: BaseState) {
    when (this) {
        is FrameViewModel -> when (state) {
            is FrameState -> setFrameState(state)
            is TextEditState -> setTextState(state)
            is FrameAction -> setCacheState(state)
            is FrameCommand -> setShareState(state)
        }
        is PhotoEditorViewModel -> when (state) {
            is FrameState -> setFrameState(state)
            is TextEditState -> editorStateLiveData.value = state
            is FrameAction -> setCacheState(state)
        }
    }
}

/**
 * The extension above compiles to a static method with this same JVM signature, so this one needs
 * its own name.
 */
@JvmName("dispatchStateTo")
fun dispatchState(viewModel: PhotoEditViewModel, state: BaseState) = viewModel.dispatchState(state)
