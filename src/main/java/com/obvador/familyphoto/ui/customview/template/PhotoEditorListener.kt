/*
 * Three callbacks keyed by ToolType. onAddViewListener also receives a count of added views.
 */
package com.obvador.familyphoto.ui.customview.template

import com.obvador.familyphoto.ui.customview.template.tool.ToolType

/** Told when a drawing on the canvas starts, stops, and when it is added as a view. */
interface PhotoEditorListener {
    fun onStartViewChangeListener(toolType: ToolType)
    fun onStopViewChangeListener(toolType: ToolType)
    fun onAddViewListener(toolType: ToolType, numberOfAddedViews: Int)
}
