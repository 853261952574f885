/*
 * Loads the cutout frames from app assets on request and publishes them as a FrameListState
 * through frames.
 */
package com.obvador.familyphoto.ui.screen.cutout.cuoutpicker

import android.content.res.AssetManager
import androidx.lifecycle.MutableLiveData
import com.obvador.familyphoto.base.PhotoEditViewModel
import com.obvador.familyphoto.utils.frameassets.FrameAssets

class FramePickerViewModel(private val assets: AssetManager): PhotoEditViewModel() {

    val frames = MutableLiveData<PickerState>()

    fun loadFrames() {
        val frameSrcs = FrameAssets.loadCutoutFrames(assets)
        // Uses setValue, so loadFrames must run on the main thread.
        frames.value = FrameListState(frameSrcs)
    }
}
