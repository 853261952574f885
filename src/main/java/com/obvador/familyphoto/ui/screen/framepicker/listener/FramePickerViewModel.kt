/*
 * Loads paged frame lists, a flat frame list and the category list from FrameRepository, and
 * publishes them to the UI. setCategory must run before loadPage, because the stored search flag
 * chooses between the unfiltered and the per-category repository call. Each load runs in
 * viewModelScope and sends fetched pages to appendPage or failures to handleError from the base
 * class.
 */
package com.obvador.familyphoto.ui.screen.framepicker.listener

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.obvador.familyphoto.base.BaseListViewModel
import com.obvador.familyphoto.data.model.Frame
import com.obvador.familyphoto.data.remote.response.CategoryResponse
import com.obvador.familyphoto.data.remote.response.FrameListResponse
import com.obvador.familyphoto.data.remote.response.MoreFrame
import com.obvador.familyphoto.source.repository.FrameRepository
import com.obvador.familyphoto.ui.screen.frame.EmptyFrameState
import com.obvador.familyphoto.ui.screen.frame.FrameState
import kotlinx.coroutines.launch

class FramePickerViewModel(val frameRepository: FrameRepository) :
    BaseListViewModel<MoreFrame>() {

    val pageLiveData = MutableLiveData<CategoryResponse>()
    private val frameStateLiveData = MutableLiveData<FrameState>()
    var categoryId = ""
        private set
    val frameListLiveData = MutableLiveData<ArrayList<Frame>>()
    private var isSearch: Boolean = false

    /**
     * In search mode the category id is cleared to an empty string, so an id from an earlier
     * category does not carry over.
     */
    fun setCategory(isSearch: Boolean, categoryId: String) {
        this.isSearch = isSearch
        if (!isSearch) {
            this.categoryId = categoryId
        } else {
            this.categoryId = ""
        }
    }

    override fun loadPage(page: Int) {

        startPreparing()

        if (isSearch) {
            // Frames without a category filter
            viewModelScope.launch {
                try {
                    val categories: FrameListResponse? = frameRepository.getAllFrames(page)
                    // A null response passes null through to appendPage rather than an empty list.
                    appendPage(page, categories?.getFrames())
                } catch (e: Exception) {
                    handleError(e)
                }
            }
        } else {
            viewModelScope.launch {
                try {
                    val frames: FrameListResponse? = frameRepository.getFramesByCategory(categoryId, page)
                    appendPage(page, frames?.getFrames())
                } catch (e: Exception) {
                    // Only the category branch marks the frame state empty before reporting the
                    // error.
                    setFrameState(EmptyFrameState())
                    handleError(e)
                }
            }
        }
    }

    fun loadFrameList() {
        viewModelScope.launch {
            // A null repository result becomes an empty list, so observers always receive a
            // non-null ArrayList.
            frameListLiveData.value =
                ArrayList(frameRepository.getFrames()?.toMutableList() ?: arrayListOf())
        }
    }

    fun loadCategories() {
        startPreparing()
        viewModelScope.launch {
            try {
                val categories = frameRepository.getCategories()
                pageLiveData.value = categories
            } catch (e: Exception) {
                handleError(e)
            }
        }
    }

    fun setFrameState(state: FrameState) {
        frameStateLiveData.value = state
    }
}
