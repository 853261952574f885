/*
 * Loads the favourite frames for the picker and publishes them through frameState for
 * FavoriteFrameFragment to observe. loadFrames starts with the bundled list from FrameAssets and
 * then, inside viewModelScope, fetches favourites from FrameRepository. The fetched frames go into
 * selectedFrames and are converted to MoreFrame. When the request was a BlankFrameState, the
 * combined list is published as MoreFramesLoaded. Any exception goes to handleError, and nothing
 * is published.
 */
package com.obvador.familyphoto.ui.screen.framepicker.favorite

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.obvador.familyphoto.base.PhotoEditViewModel
import com.obvador.familyphoto.data.model.Frame
import com.obvador.familyphoto.data.remote.response.MoreFrame
import com.obvador.familyphoto.source.repository.FrameRepository
import com.obvador.familyphoto.ui.screen.frame.BlankFrameState
import com.obvador.familyphoto.ui.screen.frame.FrameEvent
import com.obvador.familyphoto.ui.screen.frame.FrameState
import com.obvador.familyphoto.ui.screen.frame.MoreFramesLoaded
import com.obvador.familyphoto.utils.frameassets.FrameAssets
import java.util.HashMap
import kotlinx.coroutines.launch

class FavoriteViewModel(
    val frameRepository: FrameRepository
): PhotoEditViewModel() {

    /**
     * Maps each favourite's identify value to true; only true values are ever written.
     */
    val selectedFrames: MutableLiveData<HashMap<String, Boolean>> = MutableLiveData()

    val frameState: MutableLiveData<FrameState> = MutableLiveData()

    fun setFrameState(frameState: FrameState) {
        // Sets value directly, so it must run on the main thread; viewModelScope coroutines run on
        // the main dispatcher.
        this.frameState.value = frameState
    }

    fun loadFrames(loadType: FrameEvent) {
        // Favorites are appended after the entries from getFrameList, so bundled frames come
        // first in the published list.
        val loadedFrames = FrameAssets.getFrameList()
        viewModelScope.launch {
            try {
                // A null result adds nothing and leaves selectedFrames unchanged, but the bundled
                // list is still published.
                val frames = frameRepository.getFavoriteFrames()
                // selectedFrames is updated before frameState, so observers of the loaded list
                // already see the matching selection map.
                updateSelectedFrames(frames?.toMutableList())

                // Missing fields become "" or 0; id and name both take the name.
                val framesRemote = frames?.map { frame ->
                    MoreFrame(
                        id = frame.name.orEmpty(),
                        name = frame.name.orEmpty(),
                        imageThumbnail = frame.urlThumb.orEmpty(),
                        imageUrl = frame.urlDownload.orEmpty(),
                        numberFrame = frame.numberFrame ?: 0,
                        null,
                        1
                    )
                }
                framesRemote?.let { loadedFrames.addAll(it) }

                // Any other FrameEvent still runs the fetch and selection update but publishes no
                // frame state.
                if (loadType is BlankFrameState) {
                    setFrameState(MoreFramesLoaded(moreFrame = loadedFrames))
                }
            } catch (e: Exception) {
                // Covers failures from the repository and from the mapping; the earlier
                // selectedFrames update may already have been applied.
                handleError(e)
            }
        }
    }

    /**
     * A null list leaves the previous map in place, and an empty list publishes an empty map.
     * Frames with the same identify collapse into one key, and frames without one share the key
     * that orEmpty() gives.
     */
    fun updateSelectedFrames(favFrames: List<Frame>?) {
        favFrames?.let {
            val map = hashMapOf<String, Boolean>()
            it.forEach { frame ->
                map[frame.identify.orEmpty()] = true
            }
            selectedFrames.value = map
        }
    }

}
