/*
 * Holds a String title, an optional String icon and a NagivateType, with value equality over all
 * three.
 */
package com.obvador.familyphoto.data.model.`object`.model

data class NavigateModel(
    val titleResId: String,
    val iconPResId: String?,
    val type: NagivateType
)
