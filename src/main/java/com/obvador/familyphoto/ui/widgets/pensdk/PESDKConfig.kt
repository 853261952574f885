/*
 * Posting a new list here updates every observer of the sticker categories.
 */
package com.obvador.familyphoto.ui.widgets.pensdk

import androidx.lifecycle.MutableLiveData
import com.obvador.familyphoto.data.model.CategoryLocalSticker

/** The editor's sticker setup: the sticker categories read from the local `category` table. */
class PESDKConfig {
    val categories = MutableLiveData<List<CategoryLocalSticker>>()
}
