/*
 * Mutable bundle of brush settings; every field except shapesObject can be reassigned.
 */
package com.obvador.familyphoto.data.model.brush

class BrushConfig (
    var drawType: EditTool,
    var gliterObject: ImagePath,
    val shapesObject: ShapePath,
    var colorObject: ColorState,
    var sizeBrush: Float,
    var opacityBrush: Float
)
