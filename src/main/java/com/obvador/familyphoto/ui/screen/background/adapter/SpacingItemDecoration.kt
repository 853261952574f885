/*
 * Adjacent items each add half the space, so two neighbours sit spacePx apart. With the default 8,
 * each side gets 4. With 9, integer division also gives 4 per side, so neighbours sit 8 apart.
 */
package com.obvador.familyphoto.ui.screen.background.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Even spacing around the items of the editor lists: half the space on every side of each item. */
class SpacingItemDecoration(private val spacePx: Int = 8) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val half = spacePx / 2
        outRect.set(half, half, half, half)
    }
}
