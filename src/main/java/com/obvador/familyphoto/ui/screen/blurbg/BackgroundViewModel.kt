/*
 * Loads the background options off the main thread and publishes them through backgroundsLiveData,
 * which BackgroundFragment observes.
 */
package com.obvador.familyphoto.ui.screen.blurbg

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import com.obvador.familyphoto.base.PhotoEditViewModel
import com.obvador.familyphoto.data.model.`object`.model.BackgroundModel
import com.obvador.familyphoto.utils.MediaUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BackgroundViewModel : PhotoEditViewModel() {
    val backgroundsLiveData = MutableLiveData<List<BackgroundModel>>()

    fun loadBackgrounds(activity: Activity) {
        launchSafely {
            try {
                // The load runs on the IO dispatcher, and the result is set on Main because
                // LiveData.value may only be set on the main thread. Any exception puts its
                // message into message and leaves the current list unchanged.
                val list = withContext(Dispatchers.IO) {
                    MediaUtils.loadBackgroundOptions(activity, "common_bg/basic")
                }
                withContext(Dispatchers.Main) {
                    backgroundsLiveData.value = list.toMutableList()
                }
            } catch (e: Exception) {
                message.value = e.message
            }
        }
    }
}
