/*
 * Every draw-menu tool comes through this one call, and the DrawNavigateModel tells which tool was
 * tapped.
 */
package com.obvador.familyphoto.ui.customview.adjust.listener

import com.obvador.familyphoto.data.model.`object`.model.DrawNavigateModel

/** A tap on a tool of a draw menu (pen, eraser, colour; cut, zoom, undo, ...). */
interface NavigateListener {
    fun onDrawAction(drawModel: DrawNavigateModel)
}
