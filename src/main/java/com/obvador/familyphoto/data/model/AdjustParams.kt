package com.obvador.familyphoto.data.model

/** One adjust slider's setting: its amount, and for the tint sliders the chosen colour. */
data class AdjustParams(val amount: Int?, val rgbColor: Int?)
