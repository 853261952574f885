/*
 * Float size and margins of a sub-frame, plus an optional private rotate value and isNeedToFront
 * flag.
 */
package com.obvador.familyphoto.data.model

data class SubFrameItem(
    val height: Float,
    val marginLeft: Float,
    val marginTop: Float,
    val width: Float,
    private val rotate: Float? = null,
    val isNeedToFront: Boolean? = null
)
