/*
 * Holds the photo editor's state as LiveData that the screen observes, and turns either the
 * on-screen edit view or slot 0 of bitmapManager into a bitmap. The setters write LiveData values
 * directly, so callers must be on the main thread. loadEditorBitmap draws the edit view into a new
 * bitmap and posts it to bitmapLiveData, sending any failure to the base class's message.
 * showFrameEditor wraps slot 0's model and an EffectType in an EditorSelection and emits it
 * through cacheStateLiveData. openImagePath passes a file path on to the base class's
 * setPhotoState.
 */
package com.obvador.familyphoto.ui.screen.photoeditor

import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.lifecycle.MutableLiveData
import com.obvador.familyphoto.base.FilePathSource
import com.obvador.familyphoto.base.PhotoEditViewModel
import com.obvador.familyphoto.data.model.brush.EffectType
import com.obvador.familyphoto.ui.customview.template.TVPhotoEdit
import com.obvador.familyphoto.ui.customview.template.cache.BitmapManager
import com.obvador.familyphoto.ui.screen.frame.EditorSelection
import com.obvador.familyphoto.ui.screen.frame.FrameAction
import com.obvador.familyphoto.ui.screen.frame.FrameState
import com.obvador.familyphoto.ui.screen.frame.TextEditState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PhotoEditorViewModel(private val asset: AssetManager, val bitmapManager: BitmapManager) : PhotoEditViewModel() {

    val editorStateLiveData = MutableLiveData<TextEditState?>()
    val cacheStateLiveData = MutableLiveData<FrameAction?>()
    val frameStateLiveData = MutableLiveData<FrameState?>()
    /**
     * Among this class's methods, only loadEditorBitmap writes to this.
     */
    val bitmapLiveData = MutableLiveData<Bitmap>()
    val bitmapListLiveData = MutableLiveData<List<Bitmap>>()
    /**
     * Assigning value throws if called off the main thread, unlike postValue.
     */
    fun setCacheState(cacheState: FrameAction) {
        cacheStateLiveData.value = cacheState
    }
    fun setFrameState(frameState:FrameState) {
        frameStateLiveData.value = frameState
    }


    /**
     * Returns null when slot 0 has no cached non-original image. Otherwise it renders that entry's
     * edits onto slot 0's bitmap.
     */
    fun getCurrentBitmap(): Bitmap? {
        return if (bitmapManager.getModelAt(false, 0) == null) {
            null
        } else {
            // The model is fetched a second time here, and the !! relies on this call still
            // returning the non-null model the check above saw.
            bitmapManager.renderEdit(bitmapManager.getModelAt(false, 0)!!, bitmapManager.getBitmapAt(0))
        }
    }

    fun loadEditorBitmap(tlView: TVPhotoEdit) {
        launchSafely {
            try {
                // The view's cache, invalidate and draw run on the main thread, which draws it too.
                val bitmap = withContext(Dispatchers.Main) {
                    tlView.photoEditorView.brushDrawingView?.drawingCache?.recycle()
                    tlView.photoEditorView.brushDrawingView?.destroyDrawingCache()
                    tlView.invalidate()
                    // The size comes from the view's current layout; an unlaid-out view has width
                    // or height 0, createBitmap then throws, and the catch below reports it.
                    val bitmap = Bitmap.createBitmap(tlView.width, tlView.height, Bitmap.Config.ARGB_8888)
                    val canvas  = Canvas(bitmap)
                    tlView.draw(canvas)
                    return@withContext bitmap
                }
                withContext(Dispatchers.Main) {
                    bitmapLiveData.value = bitmap
                }
            } catch (e: Exception) {
                // Any exception from the capture ends up in message instead of crashing the
                // coroutine.
                message.value = e.message
            }
        }
    }

    fun openImagePath(path:String) {
        setPhotoState(FilePathSource(path))
    }

    fun showFrameEditor(isOriginal: Boolean, editorType: EffectType) {
        // The isOriginal flag goes straight to getModelAt, and a null model is still wrapped and
        // emitted.
        val imageObject = bitmapManager.getModelAt(isOriginal, 0)
        setCacheState(EditorSelection(imageObject, editorType))
    }

}
