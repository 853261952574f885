/*
 * Reports the mirror layout's list position together with its MirrorOption, one call per tap.
 */
package com.obvador.familyphoto.ui.customview.adjust.listener

import com.obvador.familyphoto.data.model.`object`.model.MirrorOption

/** A tap on a mirror layout of the mirror panel. */
interface MirrorCallback {
    fun onMirrorSelected(position: Int, item: MirrorOption)
}
