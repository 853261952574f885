/*
 * Thin extensions over BrushConfig's mutable sizeBrush and drawType. updateStrength converts the
 * Int to Float, so after updateStrength(12), strength() returns 12f.
 */
package com.obvador.familyphoto.ui.screen.cutout.choose

import com.obvador.familyphoto.data.model.brush.BrushConfig
import com.obvador.familyphoto.data.model.brush.EditTool

/**
 * The cutout screen's names for its brush settings: the strength is the brush size, the tool is
 * the draw type.
 */
fun BrushConfig.strength(): Float = sizeBrush

fun BrushConfig.updateStrength(strength: Int) {
    sizeBrush = strength.toFloat()
}

fun BrushConfig.changeTool(tool: EditTool) {
    drawType = tool
}
