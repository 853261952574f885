/*
 * Each invoke builds a new ImageEditCallback for the same edit view; nothing is cached.
 */
package com.obvador.familyphoto.ui.customview.template

internal class ImageEditCallbackFactory(
    private val edit: TVPhotoEdit
) : Function0<ImageEditCallback> {
    override fun invoke(): ImageEditCallback {
        return ImageEditCallback(this.edit)
    }
}
