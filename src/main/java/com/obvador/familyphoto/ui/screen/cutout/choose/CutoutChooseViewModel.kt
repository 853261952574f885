/*
 * Drives the cutout choose screen through one observable cutoutState. startCutout takes a cutout
 * bitmap from the drawing view on an IO thread. It publishes that bitmap as a success state with
 * its type, or as ChooseEmpty when nothing comes back. loadBitmapFromPath publishes a loaded photo
 * as CutoutBitmapState. Observers read each result, and resetState clears it afterwards.
 */
package com.obvador.familyphoto.ui.screen.cutout.choose

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.util.Log
import androidx.lifecycle.MutableLiveData
import app.bitmap.util.BitmapLoader
import com.obvador.familyphoto.R
import com.obvador.familyphoto.base.PhotoEditViewModel
import com.obvador.familyphoto.data.model.brush.BrushConfig
import com.obvador.familyphoto.data.model.brush.ColorState
import com.obvador.familyphoto.data.model.brush.EditTool
import com.obvador.familyphoto.data.model.brush.ImagePath
import com.obvador.familyphoto.data.model.brush.ShapePath
import com.obvador.familyphoto.ui.customview.DrawingView as BrushDrawingView
import com.obvador.familyphoto.image.cutout.CutoutType
import com.obvador.familyphoto.ui.customview.template.cache.BitmapManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import lib.toast.util.ToastUtils

class CutoutChooseViewModel(
    bitmapManager: BitmapManager,
) : PhotoEditViewModel() {

    val cutoutState = MutableLiveData<CutoutState>()

    /**
     * Brush setup for the cutout drawing: the brush tool, empty glitter and shape paths and a
     * black colour, with the two trailing numbers passed by position.
     */
    val cutoutConfig = BrushConfig(
        drawType = EditTool.BRUSH,
        gliterObject = ImagePath(path = ""),
        ShapePath(path = "", null),
        ColorState(Color.BLACK),
        25f,
        1f
    )

    fun setCutoutState(cutout: CutoutState) {
        // Uses setValue, so callers must be on the main thread.
        cutoutState.value = cutout
    }

    /** Clears the last state, so a returning observer is not handed an old result again. */
    fun resetState() {
        cutoutState.value = null
    }

    fun startCutout(brushDrawingView: BrushDrawingView, cutoutType: CutoutType) {
        launchSafely {
            try {
                val result = withContext(Dispatchers.IO) {
                    // The cutout is taken on IO so the main thread stays free.
                    brushDrawingView.getCutoutBitmap(cutoutType)
                }
                // Switches back to Main because setCutoutState uses setValue.
                withContext(Dispatchers.Main) {
                    if (result == null) {
                        // A null cutout still publishes a state, so the screen can react to an
                        // empty choice.
                        setCutoutState(ChooseEmpty())
                    } else {
                        setCutoutState(
                            CutoutSuccessState(
                                result,
                                cutoutType
                            )
                        )
                    }
                }
            } catch (e: Exception) {
                // A failure goes to the inherited message value instead of a state, and e.message
                // may be null.
                message.value = e.message
            }
        }
    }

    fun loadBitmapFromPath(activity: Activity, path: String) {
        BitmapLoader.load(
            activity = activity,
            size = 1080,
            path = path,
            callback = object : BitmapLoader.BitmapLoadCallback {
                override fun onBitmapLoaded(bitmap: Bitmap?) {
                    // A null bitmap publishes nothing and shows no toast. setCutoutState uses
                    // setValue, so this callback is expected on the main thread.
                    if (bitmap != null) {
                        setCutoutState(CutoutBitmapState(bitmap))
                    }
                }

                override fun onLoadFailed() {
                    Log.d("ALDO", "onLoadFailed: ")
                    // No bitmap state follows, so the user is told the photo cannot be opened.
                    ToastUtils.makeText(activity, R.string.msg_photo_has_problem, 2).show()
                }
            }

        )
    }
}
