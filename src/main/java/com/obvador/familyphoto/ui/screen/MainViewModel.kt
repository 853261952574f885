/*
 * The MutableLiveData stays private and only the read-only LiveData is handed out, so only this
 * view model can post MainEvent values.
 */
package com.obvador.familyphoto.ui.screen

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.obvador.familyphoto.base.PhotoEditViewModel

/** The launcher screen's events: MainActivity shows the rate dialog for ShareRatingPrompt. */
class MainViewModel : PhotoEditViewModel() {
    private val event = MutableLiveData<MainEvent>()

    fun getEvent(): LiveData<MainEvent> = event
}
