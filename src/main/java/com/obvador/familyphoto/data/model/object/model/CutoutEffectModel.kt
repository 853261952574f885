package com.obvador.familyphoto.data.model.`object`.model

/**
 * iconRes and titleRes go straight to TitledIcon; only cutoutEffectType is stored here.
 */
class CutoutEffectModel(
    iconRes: Int,

    titleRes: Int,

    val cutoutEffectType: NagivateType
) : TitledIcon(iconRes, titleRes)
