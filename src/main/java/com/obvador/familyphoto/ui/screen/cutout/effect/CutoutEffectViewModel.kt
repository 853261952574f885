/*
 * Holds the cutout screen's state: a CutoutState goes out through cutoutLiveData and a rendered
 * Bitmap goes out through bitmapLiveData. loadCutout wraps the application-wide bitmap in
 * BitmapEffect and passes it to setCutout. applyCutoutEffect draws a TVCutoutEffect view into a
 * new ARGB_8888 bitmap inside launchSafely, then posts that bitmap. If anything fails, the
 * exception message goes to message instead.
 */
package com.obvador.familyphoto.ui.screen.cutout.effect

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.lifecycle.MutableLiveData
import com.obvador.familyphoto.MainApplication
import com.obvador.familyphoto.base.PhotoEditViewModel
import com.obvador.familyphoto.ui.customview.template.TVCutoutEffect
import com.obvador.familyphoto.ui.customview.template.cache.BitmapManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CutoutEffectViewModel(
    val bitmapManager: BitmapManager
) : PhotoEditViewModel() {
    private val cutoutList = arrayListOf<CutoutState>()

    val cutoutLiveData = MutableLiveData<CutoutState>()
    val bitmapLiveData = MutableLiveData<Bitmap>()

    fun setCutout(cutout: CutoutState) {
        // LiveData's value setter must run on the main thread, so callers of setCutout must
        // already be on it.
        cutoutLiveData.value = cutout
    }

    fun applyCutoutEffect(tlView: TVCutoutEffect) {
        launchSafely {
            try {
                // Render the view's current content into a new bitmap, on the main thread as
                // drawing a view requires
                val bitmap = withContext(Dispatchers.Main) {
                    tlView.invalidate()
                    // createBitmap throws if the width or height is 0, as it is before layout. The
                    // catch below then reports the error through message.
                    val bitmap = Bitmap.createBitmap(
                        tlView.width,
                        tlView.height,
                        Bitmap.Config.ARGB_8888
                    )
                    val canvas = Canvas(bitmap)
                    tlView.draw(canvas)
                    bitmap
                }
                // Switches to the main thread because setting bitmapLiveData.value off the main
                // thread throws.
                withContext(Dispatchers.Main) {
                    bitmapLiveData.value = bitmap
                }
            } catch (e: Exception) {
                // The message can be null, for example when the exception carries no text.
                message.value = e.message
            }
        }
    }

    /**
     * Publishes a state only when MainApplication.instance.bitmap is set. Otherwise
     * cutoutLiveData keeps its previous value.
     */
    fun loadCutout(context: Context) {
        MainApplication.instance.bitmap?.let {
            setCutout(
                BitmapEffect(it)
            )
        }
    }
}
