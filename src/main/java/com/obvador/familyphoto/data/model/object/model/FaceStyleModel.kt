/*
 * Groups title and icon IDs, a PersonType and that style's FacePartModel list.
 */
package com.obvador.familyphoto.data.model.`object`.model

class FaceStyleModel(
    val titleResId: Int,
    val iconPResId: Int,
    val styleType: PersonType,
    val faceParts: List<FacePartModel>,
)
