/*
 * Reports whether a path ends in .jpg, .jpeg or .png, ignoring letter case.
 */
package com.obvador.familyphoto.utils

import java.util.Locale

object ImageFileFilter {
    private val imageExtensions = arrayOf(".jpg", ".jpeg", ".png")

    fun isImageFile(path: String): Boolean {
        return imageExtensions.any { path.lowercase(Locale.ROOT).endsWith(it) }
    }
}
