/*
 * Immutable pair of float coordinates, pointX and pointY.
 */
package com.obvador.familyphoto.data.model

data class PointXY(
    val pointX: Float,
    val pointY: Float
)
