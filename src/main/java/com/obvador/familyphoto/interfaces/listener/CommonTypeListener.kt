/*
 * Two-method callback that tells a committed pick from a preview; both carry the tapped background
 * resource.
 */
package com.obvador.familyphoto.interfaces.listener

import com.library.photo.frame.collage.model.BackgroundResource

/** CommonTypeAdapter's taps: a texture or colour chosen (onItemClicked), a gradient previewed (onItemSelected). */
interface CommonTypeListener {
    fun onItemClicked(res: BackgroundResource)
    fun onItemSelected(res: BackgroundResource)
}
