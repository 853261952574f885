/*
 * Reads tlActivity from the edit view on each call rather than holding the view model, so the
 * current activity is used.
 */
package com.obvador.familyphoto.ui.customview.template

import com.obvador.familyphoto.base.PhotoEditViewModel

internal class TlActivityProvider(
    private val edit: TVPhotoEdit
) : Function0<PhotoEditViewModel> {
    /**
     * Every invoke returns the activity's view model.
     */
    override fun invoke(): PhotoEditViewModel {
        return this.edit.tlActivity.getViewModel()
    }
}
