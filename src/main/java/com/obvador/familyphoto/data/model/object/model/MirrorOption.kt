/*
 * Ties a String title and an Int icon to a CollageLayout and a DirectionType.
 */
package com.obvador.familyphoto.data.model.`object`.model

import com.library.photo.frame.customview.imagezoom.DirectionType

class MirrorOption(
    val titleResId: String,
    val iconPResId: Int,
    val mirrorType: CollageLayout,
    val directionType: DirectionType
)
