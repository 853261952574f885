/*
 * Loads images by path into the shared bitmap manager and pairs them with layout matrices from the
 * layout provider. It publishes the result as a loaded state through LiveData. It can also
 * snapshot the freestyle view into a bitmap and send an editor selection for the selected index.
 * Exceptions in either coroutine are reported through the inherited message LiveData.
 */
package com.obvador.familyphoto.ui.screen.freestyle

import android.content.Context
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.lifecycle.MutableLiveData
import app.bitmap.util.BitmapUtils
import com.obvador.familyphoto.base.BaseListViewModel
import com.obvador.familyphoto.data.model.brush.EffectType
import com.obvador.familyphoto.data.remote.response.BaseResponse
import com.obvador.familyphoto.ui.customview.template.TVFreeStyle
import com.obvador.familyphoto.ui.customview.template.cache.BitmapManager
import com.obvador.familyphoto.ui.customview.template.cache.LayoutProvider
import com.obvador.familyphoto.ui.screen.frame.EditorSelection
import com.obvador.familyphoto.ui.screen.frame.FrameAction
import com.obvador.familyphoto.ui.screen.multiselector.ScreenType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FreeStyleViewModel(
    private val asset: AssetManager,
    val bitmapManager: BitmapManager,
    val matrixManager: LayoutProvider
) : BaseListViewModel<BaseResponse>() {

    /**
     * Carries frame actions to observers, and openEditor sends its EditorSelection here.
     */
    val cacheStateLive = MutableLiveData<FrameAction>()

    /**
     * Receives the snapshot made by captureView.
     */
    val bitmapLive = MutableLiveData<Bitmap>()

    /**
     * Target edge in pixels, recomputed on each loadBitmaps call as 365 dp at the screen density.
     */
    private var sizeInPx = 0

    val stateLive = MutableLiveData<FreeStyleState>()

    val stickerStateLive = MutableLiveData<StickerState>()

    /** The background border value the host copies in when a background panel reports back. */
    val border = MutableLiveData<Int>()

    /**
     * Number of paths given to the last loadBitmaps call, empty strings included, and it sets how
     * many layout matrices are built.
     */
    var pageCount = 0

    /**
     * Index openEditor uses to pick the model, so set it before calling.
     */
    var selectedIndex = 0

    fun setCacheState(cacheState: FrameAction) {
        cacheStateLive.value = cacheState
    }

    fun setStickerState(stickerState: StickerState) {
        stickerStateLive.value = stickerState
    }

    /**
     * Sizing and loading run on Dispatchers.Default, while storing bitmaps and updating LiveData
     * run on Main. Empty paths are dropped before loading.
     */
    fun loadBitmaps(context: Context, path: List<String>, width: Float, height: Float) {
        launchSafely {
            try {
                val bitmaps = withContext(Dispatchers.Default) {
                    // For example, a density of 2.0 gives 365 × 2.0 = 730 px.
                    sizeInPx = (365 * context.resources.displayMetrics.density).toInt()
                    val size = BitmapUtils.getSizeForRatio(sizeInPx, path.size)
                    return@withContext loadAllBitmaps(
                        context,
                        path.filter { it.isNotEmpty() }.toMutableList(),
                        size
                    )
                }

                withContext(Dispatchers.Main) {
                    // Indices follow the filtered list: for paths a, empty, b the bitmaps go to
                    // slots 0 and 1 while pageCount becomes 3. Null results are skipped.
                    bitmaps.forEachIndexed { index, bitmap ->
                        bitmap?.let {
                            bitmapManager.setBitmapAt(it, index, ScreenType.FREESTYLE)
                        }
                    }
                    pageCount = path.size
                    val matrixModels = matrixManager.buildLayout(pageCount, width, height)
                    stateLive.value = FreeStyleLoadedState(bitmapManager.getBitmaps().filterNotNull(), matrixModels)
                }

            } catch (e: Exception) {
                // Any exception from loading or layout is reported as its message text.
                message.value = e.message
            }
        }
    }

    /**
     * Draws the view at its current size into a new ARGB_8888 bitmap and posts it to bitmapLive.
     */
    fun captureView(tlView: TVFreeStyle) {
        launchSafely {
            try {
                // The view is invalidated and drawn on the main thread, which draws it too.
                val resultBitmap = withContext(Dispatchers.Main) {
                    tlView.invalidate()
                    // createBitmap throws IllegalArgumentException if the view has zero width or
                    // height, for example before layout, and the catch below reports it.
                    val bitmap = Bitmap.createBitmap(
                        tlView.width,
                        tlView.height,
                        Bitmap.Config.ARGB_8888
                    )
                    val canvas = Canvas(bitmap)
                    tlView.draw(canvas)
                    bitmap
                }

                withContext(Dispatchers.Main) {
                    bitmapLive.value = resultBitmap
                }

            } catch (e: Exception) {
                message.value = e.message
            }
        }
    }

    /**
     * Sends the model for selectedIndex, looked up with the isNew flag, together with the effect
     * type.
     */
    fun openEditor(isNew: Boolean, editorType: EffectType) {
        val editObject = bitmapManager.getModelAt(isNew, selectedIndex)
        setCacheState(EditorSelection(editObject, editorType))
    }

    override fun loadPage(pageIndex: Int) {
        TODO("Not yet implemented")
    }
}
