/*
 * Mirror screen's view model, adding only the bitmapManager that the activity passes to template
 * binding.
 */
package com.obvador.familyphoto.ui.screen.photoeditor.mirror

import android.content.res.AssetManager
import com.obvador.familyphoto.base.PhotoEditViewModel
import com.obvador.familyphoto.ui.customview.template.cache.BitmapManager

class PhotoMirrorViewModel(private val asset: AssetManager, val bitmapManager: BitmapManager) : PhotoEditViewModel() {

}
