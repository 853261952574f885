/*
 * Holds an album date entry's optional path and a mutable selection flag.
 */
package com.obvador.familyphoto.data.model

data class AlbumDate(
    val path:String? = null,
    var isSelected:Boolean = false
)
