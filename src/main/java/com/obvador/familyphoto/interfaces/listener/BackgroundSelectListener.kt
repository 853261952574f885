/*
 * One-method callback through which the background type list reports a tap, passing the tapped
 * model.
 */
package com.obvador.familyphoto.interfaces.listener

import com.obvador.familyphoto.data.model.`object`.model.BackgroundModel

/** A background type (gallery, colour, a texture folder) was tapped in BackgroundAdapter. */
interface BackgroundSelectListener {
    fun onBackgroundChanged(backgroundModel: BackgroundModel)
}
