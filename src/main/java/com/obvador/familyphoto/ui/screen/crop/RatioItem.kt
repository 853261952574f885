package com.obvador.familyphoto.ui.screen.crop

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/** One entry of the crop ratio list: its title, icon and ratio. */
data class RatioItem(@StringRes val titleRes: Int, @DrawableRes val iconRes: Int, val ratio: Float)
