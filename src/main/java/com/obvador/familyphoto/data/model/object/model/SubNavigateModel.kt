/*
 * Holds a String title, an optional String icon and a SubNavigateType, with value equality.
 */
package com.obvador.familyphoto.data.model.`object`.model

data class SubNavigateModel(
    val titleResId: String,
    val iconPResId: String?,
    val type: SubNavigateType
)
