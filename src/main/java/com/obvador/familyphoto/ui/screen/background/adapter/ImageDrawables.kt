/*
 * Passing null clears the view's background, so one call both shows and hides the selection frame.
 */
package com.obvador.familyphoto.ui.screen.background.adapter

import android.graphics.drawable.Drawable
import android.view.View

/** Sets the selection frame drawable behind a list item's image. */
object ImageDrawables {
    fun setDrawable(view: View, drawable: Drawable?) {
        view.background = drawable
    }
}
