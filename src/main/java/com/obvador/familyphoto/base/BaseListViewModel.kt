/*
 * Paged list state for a view model: swipe refresh and scroll-driven load-more both lead to the
 * subclass's loadPage, and results come back through appendPage, which merges them into items. The
 * flags preparing, isRefreshing, isLoadingMore and isLastPage gate both listeners against
 * overlapping triggers. appendPage and handleError are what clear those flags, so one of them must
 * follow every loadPage call or the listeners keep ignoring further triggers.
 */
package com.obvador.familyphoto.base

import androidx.lifecycle.MutableLiveData
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.obvador.familyphoto.dialog.ScrollLoadMoreListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

abstract class BaseListViewModel<Item> : PhotoEditViewModel() {
    open val startPage: Int
        get() = 1
    open val prefetchDistance: Int
        get() = 3
    open val pageSize: Int
        get() = 40

    // UI state
    val isRefreshing = MutableLiveData<Boolean>().apply { value = false }
    val refreshListener = SwipeRefreshLayout.OnRefreshListener {
        if (preparing.value == true || isRefreshing.value == true) return@OnRefreshListener
        isRefreshing.value = true
        reload()
    }

    val isLoadingMore = MutableLiveData<Boolean>().apply { value = false }
    /**
     * Starts one below startPage, so with the default of 1 it holds 0 until the first page
     * arrives.
     */
    private val pageIndex = MutableLiveData<Int>().apply { value = getInitialPageIndex() }
    val isLastPage = MutableLiveData<Boolean>().apply { value = false }
    val loadMoreListener = object : ScrollLoadMoreListener(prefetchDistance) {
        override fun onLoadMore() {
            // isLastPage becomes true once a page returns fewer than pageSize items, so true here
            // stops further loading.
            if (preparing.value == true || isRefreshing.value == true || isLoadingMore.value == true ||
                isLastPage.value == true
            ) return
            isLoadingMore.value = true
            loadNextPage()
        }
    }

    val items = MutableLiveData<ArrayList<Item>>()

    private val isEmpty = MutableLiveData<Boolean>().apply { value = false }
    abstract fun loadPage(page: Int)

    private fun getInitialPageIndex(): Int {
        return startPage - 1
    }

    private fun updateEmptyState() {
        // A null list counts as empty.
        isEmpty.value = items.value?.isEmpty() ?: true
    }

    fun loadNextPage() {
        val nextPage = pageIndex.value?.plus(40) ?: startPage
        loadPage(nextPage)
    }

    suspend fun appendPage(page: Int, newItems: List<Item>?) {
        // LiveData values may only be set on the main thread, so the whole update switches there.
        withContext(Dispatchers.Main) {
            pageIndex.value = page
            // Receiving startPage means a reload, so old rows are dropped instead of being
            // appended to.
            if (pageIndex.value == startPage) {
                items.value?.clear()
            }
            if(isRefreshing.value == true) finishLoadMore()
            (items.value ?: ArrayList()).apply {
                addAll(newItems ?: emptyList())
            }.let {
                items.value = it
            }
            // A short page marks the end: with pageSize 40, a page of 25 sets isLastPage true,
            // while exactly 40 keeps loading possible.
            isLastPage.value = (newItems?.size ?: 0) < pageSize
            stopPreparing()
            isRefreshing.value = false
            isLoadingMore.value = false
            updateEmptyState()
        }
    }

    fun reload() {
        loadPage(startPage)
    }


    fun finishLoadMore() {
        loadMoreListener.reset()
        isLastPage.value = false
    }

    override suspend fun handleError(e: Throwable) {
        // Clears the busy flags so the listeners accept new triggers; pageIndex and isLastPage
        // stay as they were.
        withContext(Dispatchers.Main) {
            super.handleError(e)
            isRefreshing.value = false
            isLoadingMore.value = false
            updateEmptyState()
        }
    }
}
