/*
 * Hands out the edit view model by asking the frame's activity each time it is invoked.
 */
package com.obvador.familyphoto.ui.customview.template

import com.obvador.familyphoto.base.PhotoEditViewModel

internal class ViewModelFactory(private val frame: TVFrame) : () -> PhotoEditViewModel {

    override fun invoke(): PhotoEditViewModel = frame.tlActivity.getViewModel()
}
