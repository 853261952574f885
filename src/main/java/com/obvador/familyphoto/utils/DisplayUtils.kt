/*
 * Reads pixel sizes from the context's current display metrics on each call.
 */
package com.obvador.familyphoto.utils

import android.content.Context

/** The screen size in pixels, as the editor canvases size themselves by it. */
object DisplayUtils {
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
}
