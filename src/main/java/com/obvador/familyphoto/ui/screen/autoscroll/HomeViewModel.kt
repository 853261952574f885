/*
 * Gathers the frames listed by FrameAssets together with those returned by
 * FrameRepository.getFrames and publishes the combined list through frameState. loadFrames runs
 * the repository call in viewModelScope, turns each remote entry into a MoreFrame, appends it
 * after the disk entries, and then sets MoreFramesLoaded when the event is a BlankFrameState. Any
 * exception is passed to handleError, and no state is set in that case.
 */
package com.obvador.familyphoto.ui.screen.autoscroll

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.obvador.familyphoto.base.BaseListViewModel
import com.obvador.familyphoto.data.remote.response.BaseResponse
import com.obvador.familyphoto.data.remote.response.MoreFrame
import com.obvador.familyphoto.source.repository.FrameRepository
import com.obvador.familyphoto.ui.screen.frame.BlankFrameState
import com.obvador.familyphoto.ui.screen.frame.FrameEvent
import com.obvador.familyphoto.ui.screen.frame.FrameState
import com.obvador.familyphoto.ui.screen.frame.MoreFramesLoaded
import com.obvador.familyphoto.utils.frameassets.FrameAssets
import kotlinx.coroutines.launch

class HomeViewModel(val frameRepository: FrameRepository) : BaseListViewModel<BaseResponse>() {

    /**
     * Holds the latest FrameState, which HomeFragment observes to fill its frame list.
     */
    val frameState = MutableLiveData<FrameState>()

    override fun loadPage(page: Int) {}

    fun loadFrames(loadType: FrameEvent) {
        // Disk frames are fetched before the coroutine starts and must be a mutable list, because
        // the remote frames are appended to it.
        val disk = FrameAssets.getFrameList()

        startPreparing()
        viewModelScope.launch {
            try {
                // A null result from the repository leaves only the disk frames. For example, 4
                // disk frames and a null result publish a list of 4.
                frameRepository.getFrames()?.let {
                    // Null fields fall back to an empty string or 0. name fills both of the first
                    // two MoreFrame fields.
                    val remoteFrames = it.map { frame ->
                        MoreFrame(
                            frame.name ?: "",
                            frame.name ?: "",
                            frame.urlThumb ?: "",
                            frame.urlDownload ?: "",
                            frame.numberFrame ?: 0,
                            null,
                            1
                        )
                    }

                    disk.addAll(remoteFrames)
                }
                // Only BlankFrameState publishes a state. Any other event still fetches frames but
                // discards the result.
                when (loadType) {
                    is BlankFrameState -> {
                        setFrameState(MoreFramesLoaded(disk))
                    }

                    else -> {}
                }
            } catch (e: Exception) {
                handleError(e)
            }
        }
    }

    fun setFrameState(state: FrameState) {
        frameState.value = state
    }
}
