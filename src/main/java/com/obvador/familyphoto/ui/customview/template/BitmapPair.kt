package com.obvador.familyphoto.ui.customview.template

import android.graphics.Bitmap

/** A flipped slot: the flipped source and its rendered result. */
typealias BitmapPair = Pair<Bitmap?, Bitmap?>
