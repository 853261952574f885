/*
 * Calls onLoadMore when a RecyclerView is scrolled close to its last item, at most once each time
 * the item count grows. Every scroll records the child count, total item count and first visible
 * position, then the loading flag blocks repeat calls until the total exceeds the count last seen.
 * reset() restores the starting state, so a replaced or shrunk list can trigger loading again.
 */
package com.obvador.familyphoto.dialog

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvador.familyphoto.utils.ignoreException

/**
 * A threshold below 1 falls back to 3, so 0 or -2 both behave like the default.
 */
abstract class ScrollLoadMoreListener @JvmOverloads constructor(visibleThreshold: Int = 3) :
    RecyclerView.OnScrollListener() {
    private var previousTotalItemCount = 0
    /**
     * Starts true, so the first scroll only records the initial total instead of loading at once.
     */
    private var loading = true
    private var visibleThreshold = 3
    private var firstVisibleItem = 0
    private var visibleItemCount = 0
    private var totalItemCount = 0

    init {
        if (visibleThreshold < 1) {
            this.visibleThreshold = 3
        } else {
            this.visibleThreshold = visibleThreshold
        }
    }

    abstract fun onLoadMore()
    fun reset() {
        firstVisibleItem = 0
        visibleItemCount = 0
        totalItemCount = 0
        previousTotalItemCount = 0
        loading = true
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        visibleItemCount = recyclerView.childCount
        totalItemCount = recyclerView.layoutManager?.itemCount ?: 0
        when (val layoutManager: RecyclerView.LayoutManager? = recyclerView.layoutManager) {
            is LinearLayoutManager -> {
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
            }

            is GridLayoutManager -> {
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
            }

            else -> ignoreException(Exception("Unsupported LayoutManage"))
        }

        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false
            previousTotalItemCount = totalItemCount
        }
        // Example: with total 20, 8 visible and threshold 3, loading fires once the first visible
        // position reaches 9, since 20 - 8 = 12 ≤ 9 + 3.
        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
            onLoadMore()
            loading = true
        }
    }
}
