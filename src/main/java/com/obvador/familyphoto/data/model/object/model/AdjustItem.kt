/*
 * Pairs a title resource and an icon resource with the FilterType the item adjusts.
 */
package com.obvador.familyphoto.data.model.`object`.model

class AdjustItem (
    val titleResId: Int,
    val iconPResId: Int,
    val adjustType: FilterType
)
