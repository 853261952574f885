/*
 * Pairs a title and icon, passed straight to TitledIcon, with a FaceAccessory value.
 */
package com.obvador.familyphoto.data.model.`object`.model

class FacePartModel(
    titleRes: Int, iconRes: Int,
    val partFaceType: FaceAccessory
) : TitledIcon(titleRes, iconRes)
