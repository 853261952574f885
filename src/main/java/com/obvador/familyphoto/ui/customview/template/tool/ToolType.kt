/*
 * With only one value, every ToolType argument is BRUSH_DRAWING.
 */
package com.obvador.familyphoto.ui.customview.template.tool

/** The kind of view an editor action adds to the canvas. */
enum class ToolType {
    BRUSH_DRAWING
}
