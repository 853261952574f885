/*
 * Carries both the list position and the item, so implementers need not look up either.
 */
package com.obvador.familyphoto.ui.customview.adjust.listener

import com.library.photo.frame.filter.FilterItem

/** A tap on a filter (or photo-mix) thumbnail: its position in the list and the item. */
interface FilterCallback {
    fun onFilterSelected(position: Int, item: FilterItem)
}
