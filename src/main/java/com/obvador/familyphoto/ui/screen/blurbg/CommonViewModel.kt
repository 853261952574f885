/*
 * Loads the background resources listed under an asset path off the main thread and publishes them
 * through a LiveData that BottomCommonFragment observes. The list is built on Dispatchers.IO and
 * then set on Dispatchers.Main. Any exception becomes its message on the inherited message
 * LiveData instead of reaching the caller.
 */
package com.obvador.familyphoto.ui.screen.blurbg

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import com.obvador.familyphoto.base.PhotoEditViewModel
import com.obvador.familyphoto.utils.MediaUtils
import com.library.photo.frame.collage.model.BackgroundResource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CommonViewModel : PhotoEditViewModel() {
    private val commonsLiveData = MutableLiveData<MutableList<BackgroundResource>>()

    fun getCommons(): MutableLiveData<MutableList<BackgroundResource>> = commonsLiveData

    fun loadCommonsAsset(activity: Activity, pathAsset: String) {
        launchSafely {
            try {
                val commons = withContext(Dispatchers.IO) {
                    MediaUtils.listAssetItems(activity, pathAsset)
                }
                withContext(Dispatchers.Main) {
                    commonsLiveData.value = commons.toMutableList()
                }
            } catch (e: Exception) {
                message.value = e.message
            }
        }
    }
}
