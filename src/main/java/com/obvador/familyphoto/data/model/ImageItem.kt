/*
 * Image entry with optional path and date plus a mutable selection flag.
 */
package com.obvador.familyphoto.data.model

data class ImageItem(
    val path:String? = null,
    val date:String? = null,
    var isSelected:Boolean = false
)
