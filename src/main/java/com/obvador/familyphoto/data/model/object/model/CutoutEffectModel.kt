package com.obvador.familyphoto.data.model.`object`.model

/**
 * titleRes and iconRes go straight to TitledIcon; only cutoutEffectType is stored here.
 */
class CutoutEffectModel(
    titleRes: Int,

    iconRes: Int,

    val cutoutEffectType: NagivateType
) : TitledIcon(titleRes, iconRes)
