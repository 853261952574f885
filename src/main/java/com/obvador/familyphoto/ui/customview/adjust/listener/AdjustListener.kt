/*
 * A single call per tap, carrying the chosen AdjustItem and no list position.
 */
package com.obvador.familyphoto.ui.customview.adjust.listener

import com.obvador.familyphoto.data.model.`object`.model.AdjustItem

/** A tap on an adjust tool in the adjust panel's list. */
interface AdjustListener {
    fun onAdjustSelected(item: AdjustItem)
}
