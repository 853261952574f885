/*
 * Holds a String title and an Int icon for one RatioType, with value equality.
 */
package com.obvador.familyphoto.data.model.`object`.model

data class RatioModel(
    val titleResId: String,
    val iconPResId: Int,
    val type: RatioType,
)
