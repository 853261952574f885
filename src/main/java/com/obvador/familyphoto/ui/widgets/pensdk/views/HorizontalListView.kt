/*
 * Fixes the layout to a single left-to-right row at construction time.
 */
package com.obvador.familyphoto.ui.widgets.pensdk.views

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvador.familyphoto.ui.widgets.pensdk.widget.adapter.EmptyRecyclerAdapter

/**
 * A RecyclerView that lists its items in one horizontal row and shows nothing until the panel
 * gives it an adapter.
 */
class HorizontalListView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {
    init {
        layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
        // An empty adapter is set from the start, so the list can lay out before the panel swaps
        // in its own adapter.
        adapter = EmptyRecyclerAdapter()
    }
}
