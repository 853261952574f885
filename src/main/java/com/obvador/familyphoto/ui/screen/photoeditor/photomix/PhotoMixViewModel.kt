package com.obvador.familyphoto.ui.screen.photoeditor.photomix

import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import app.bitmap.util.BitmapUtils
import com.obvador.familyphoto.base.PhotoEditViewModel
import com.obvador.familyphoto.ui.customview.template.cache.BitmapManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PhotoMixViewModel(
    private val asset: AssetManager,
    val bitmapManager: BitmapManager
) :
    PhotoEditViewModel() {

    val bitmapLiveData = MutableLiveData<Bitmap?>()

    /**
     * The blend layer is sized from the background's displayed bitmap after layout
     * (PhotoMixEditorActivity.initViews), so a canvas size change needs nothing more here.
     */
    fun onSizeChanged(width: Int, height: Int) {}

    fun captureBlendBitmap(view: ViewGroup) {
        launchSafely {
            try {
                val bm =
                    withContext(
                        Dispatchers.Default
                    ) {
                        // createBitmap throws when the view has zero width or height, as it does
                        // before layout. The catch below posts that message instead of a result.
                        // The on-screen view is drawn on the main thread; only the crop runs here.
                        val bitmap = withContext(Dispatchers.Main) {
                            Bitmap.createBitmap(
                                view.width,
                                view.height,
                                Bitmap.Config.ARGB_8888
                            ).also { view.draw(Canvas(it)) }
                        }

                        // The bitmap is cropped to its content, so the result can be smaller than
                        // the view.
                        BitmapUtils.cropToContent(bitmap)
                    }

                // LiveData.setValue must run on the main thread, which is why the work switches
                // back here.
                withContext(
                    Dispatchers.Main
                ) { bitmapLiveData.setValue(bm) }
            } catch (t: Exception) {
                message.setValue(t.message)
            }
        }
    }
}
