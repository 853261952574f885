/*
 * Shared do-nothing function object, the default render callback.
 */
package com.obvador.familyphoto.ui.customview.template.sticker

internal object NoOpRenderCallback : () -> Unit {
    override fun invoke() = Unit
}
