/*
 * Keeps an editor screen's state in LiveData fields and runs the loads that fill them. Each bitmap
 * or sticker load calls startPreparing before it starts and stopPreparing in every callback, so
 * preparing stays true only while a load is pending. Coroutine failures reach handleError either
 * through exceptionHandler or an explicit catch. handleError turns them into noNetworkEvent,
 * timeoutEvent or message, then clears preparing. isReady turns true only once both ready and
 * edited are true, which markReady sets in one call.
 */
package com.obvador.familyphoto.base

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.bitmap.items.model.TemplateView
import app.bitmap.util.BitmapLoader
import app.bitmap.util.BitmapUtils
import com.obvador.familyphoto.source.remote.toAppError
import com.obvador.familyphoto.data.model.`object`.model.CacheImageModel
import com.obvador.familyphoto.data.remote.response.MoreSticker
import com.obvador.familyphoto.utils.MediaUtils
import com.obvador.familyphoto.utils.NetworkChecker
import com.obvador.familyphoto.utils.SingleEvent
import com.obvador.familyphoto.utils.fire
import com.library.photo.frame.collage.model.BackgroundResource
import com.library.photo.frame.collage.model.ImageSticker
import com.library.photo.frame.filter.FilterItem
import com.library.photo.frame.filter.FilterManager
import com.library.photo.frame.filter.FilterTools
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.withContext

/**
 * Shared state for the cutout editors, held as LiveData. Values are set with `.value`, so every
 * setter here must be called on the main thread.
 */
abstract class PhotoEditViewModel : ViewModel() {
    var isRunning: Boolean = false
    val filterItems = MutableLiveData<List<FilterItem>>()
    var config = CacheImageModel(null, null, null, null, null, HashMap())
    val filterState = MutableLiveData<SealedBase>()
    val progress = MutableLiveData<Float>()


    val position = MutableLiveData<Int>()
    val loading = MutableLiveData<Boolean>()
    val visible= MutableLiveData<Boolean>()
    /**
     * Returns the private photoState object itself, so observers see every value that
     * setPhotoState posts.
     */
    val photoStateLiveData: MutableLiveData<SealedPageBase> get() = photoState
    private val photoState = MutableLiveData<SealedPageBase>()

    // Common UI
    val enabled = MutableLiveData(false)
    val blurImagePath = MutableLiveData<String>()
    val subtitle = MutableLiveData<String>()
    val blurProgress = MutableLiveData<Int>()
    val alpha = MutableLiveData<Int>()
    val selectedColor = MutableLiveData<Int>()

    val stickerIndex = MutableLiveData<Int>()
    val stickerItem = MutableLiveData<BackgroundResource>()
    /**
     * Returns the private processed object itself, so callers observe and write save state under
     * this name.
     */
    val saveEnabled: MutableLiveData<Boolean> get() = processed
    private val processed = MutableLiveData<Boolean>()
    val resultBitmap = MutableLiveData<Bitmap>()
    val rotation = MutableLiveData<Int>()
    val scale = MutableLiveData<Int>()

    val frameItem = MutableLiveData<TemplateView>()

    // Lifecycle flags
    private val ready = MutableLiveData(false)
    private val edited = MutableLiveData(false)

    // UI & Events
    val preparing = MutableLiveData(false)

    /**
     * Set true by startExporting; no method in this class sets it back to false.
     */
    val exporting = MutableLiveData(false)

    /**
     * In this class it is written only by handleError, for errors that toAppError converted.
     */
    val message = MutableLiveData<String?>()
    /**
     * Fired by handleError when the error is an UnknownHostException.
     */
    val noNetworkEvent = SingleEvent<Unit>()
    /**
     * Fired by handleError when the error is a SocketTimeoutException.
     */
    val timeoutEvent = SingleEvent<Unit>()
    val closeEvent = SingleEvent<Unit>()

    fun startPreparing() {
        preparing.value = true
    }


    fun startExporting() {
        exporting.value = true
    }

    fun setPhotoState(photoState: SealedPageBase) {
        this.photoState.value = photoState
    }

    fun stopPreparing() {
        preparing.value = false
    }

    val retryEvent = SingleEvent<Unit>()

    fun setFilterState(filterState: SealedBase) {
        this.filterState.value = filterState
    }

    /**
     * Handle errors centrally
     */
    open suspend fun handleError(e: Throwable) {
        // Switching to Main lets this be called from any dispatcher, because the LiveData and
        // events below are set with `.value`.
        withContext(Dispatchers.Main) {
            // The two network exception types are matched by class first; only the remaining
            // errors are converted with toAppError.
            when (e) {
                is UnknownHostException -> noNetworkEvent.fire()
                is SocketTimeoutException -> timeoutEvent.fire()
                else -> {
                    // err supplies the httpCode and message that are read below.
                    val err = toAppError(e)
                    when (err.httpCode) {
                        401 -> {}

                        else -> {}
                    }

                    // Every error that is neither an unknown host nor a timeout ends up here,
                    // whatever its HTTP code.
                    message.value = err.message
                }
            }
            // Preparing is cleared on every error path, including the no-network and timeout
            // events.
            stopPreparing()
        }
    }

    /**
     * Routes uncaught coroutine exceptions to handleError
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        viewModelScope.launch { handleError(throwable) }
    }

    init {
        // The combined scope is not kept: launchSafely passes the handler to each launch
        viewModelScope + exceptionHandler
    }

    /**
     * Both flags must be exactly true. An unset (null) value counts as false, and setEdited(false)
     * can turn this back to false after markReady.
     */
    fun isReady() = ready.value == true && edited.value == true

    /**
     * An exception from the block goes to handleError, which ends preparing. Otherwise preparing
     * stays true until the block or a caller calls stopPreparing.
     */
    open fun launchSafely(block: suspend () -> Unit): Job {
        // Set before launch, so preparing is already true when the block starts; launch returns
        // without waiting for the block.
        startPreparing()
        // The handler gets uncaught exceptions from block and starts a new coroutine to run
        // handleError. Cancellation exceptions are not passed to a CoroutineExceptionHandler, so a
        // cancelled block can leave preparing true.
        return viewModelScope.launch(exceptionHandler) {
            block()
        }
    }

    fun applyAlpha(alpha: Int) {}
    fun applyTitle(title: String) {}
    fun applyRotation(degrees: Int) {}
    fun setEdited(edited: Boolean) {
        this.edited.value = edited
    }

    /**
     * -1 is below every valid list index, so it matches no position in a sticker list. stickerItem
     * is given a new ImageSticker instead of null.
     */
    fun reset() {
        this.stickerIndex.value = -1
        this.stickerItem.value = ImageSticker()
    }

    /**
     * Sets ready and edited together; it is the only call here that makes isReady true in one
     * step.
     */
    fun markReady() {
        ready.value = true
        setEdited(true)
    }

    /**
     * Load filters with error handling
     */
    fun loadFilters(activity: BaseActivity<*, *>) {
        // viewModelScope runs on the main thread, so filterItems can be assigned directly. Any
        // exception from either manager goes to handleError.
        viewModelScope.launch {
            // buildFilterItems runs only after FilterManager.loadFilters returns normally. A
            // failure in either call leaves filterItems holding its previous list.
            try {
                FilterManager.loadFilters(activity)
                val results = FilterTools.buildFilterItems()
                filterItems.value = results
            } catch (e: Exception) {
                // handleError also clears preparing, although loadFilters never sets it.
                handleError(e)
            }
        }
    }


    /** Reusable suspend wrapper using callback-style API */
    suspend fun loadBitmapAsync(context: Context, path: String, size: Int): Bitmap =
        suspendCoroutine { continuation ->
            BitmapUtils.loadBitmapByPath(
                context,
                path,
                0,
                object : BitmapUtils.BitmapLoadListener {
                    // The context must be an Activity, because the result is resumed on its UI
                    // thread.
                    override fun onBitmapLoaded(bitmap: Bitmap) {
                        // Convert to coroutine: resume with result
                        (context as Activity).runOnUiThread {
                            // suspendCoroutine allows a single resume, so the listener has to
                            // report either success or failure for a load, never both.
                            continuation.resume(bitmap)
                        }
                    }

                    override fun onLoadFailed() {
                        (context as Activity).runOnUiThread {
                            // The IOException is thrown out of loadBitmapAsync; loadAllBitmaps
                            // catches it and drops that path.
                            continuation.resumeWithException(IOException("Cannot load $path"))
                        }
                    }
                }
            )
        }

    /** Load multiple bitmaps one after another */
    suspend fun loadAllBitmaps(
        context: Context,
        paths: List<String>,
        size: Int
    ): ArrayList<Bitmap> {

        // Paths load one at a time in order. A path whose load throws is skipped, so the result
        // can be shorter than paths and positions may not line up. An empty list of paths gives an
        // empty result.
        val bitmapList = ArrayList<Bitmap>()

        for (p in paths) {
            try {
                val bmp = loadBitmapAsync(context, p, size) // suspend version
                bitmapList.add(bmp)
            } catch (e: Exception) {
                Log.d("JONAS", "onLoadFailed: image faild ",)
                // You may log error or skip this image
            }
        }
        return bitmapList
    }

    /** Loads a bitmap and publishes it as the photo state */
    fun loadBitmap(path: String, index: Int, alpha: Int, activity: Activity) {
        // Both callbacks below clear it, so preparing covers exactly the time the loader is
        // working.
        startPreparing()
        // The bitmap is sized to the screen width in pixels.
        BitmapLoader.load(
            activity, activity.resources.displayMetrics.widthPixels,
            path, object : BitmapLoader.BitmapLoadCallback {
                override fun onBitmapLoaded(bitmap: Bitmap?) {
                    // A null bitmap leaves the photo state unchanged, but preparing is still
                    // cleared.
                    if (bitmap != null) {
                        applyTitle(path)
                        applyAlpha(alpha)
                        applyRotation(index)
                        // The same index is passed as the rotation and stored with the bitmap.
                        setPhotoState(BitmapItem(bitmap, index))
                    }
                    stopPreparing()
                }

                // A failed load leaves photoState as it was; only preparing changes.
                override fun onLoadFailed() {
                    stopPreparing()
                }
            })
    }


    /**
     * Load a sticker image from its URL.
     */
    fun loadSticker(
        activity: Activity,
        sticker: MoreSticker
    ) {
        // Uses the same preparing bracket as loadBitmap, but the sticker URL is the loader path
        // and the result goes to resultBitmap instead of photoState.
        startPreparing()
        BitmapLoader.load(
            activity,
            activity.resources.displayMetrics.widthPixels, sticker.imgUrl,
            object : BitmapLoader.BitmapLoadCallback {
                override fun onBitmapLoaded(bitmap: Bitmap?) {
                    if (bitmap != null) {
                        // A null bitmap keeps the previous resultBitmap in place.
                        resultBitmap.value = bitmap
                    }
                    stopPreparing()

                }

                override fun onLoadFailed() {
                    stopPreparing()
                }
            })
    }

    /** Ensure sticker loading only attempts if network OK, calls networkCase otherwise */
    fun loadStickerOrRetry(
        activity: Activity,
        sticker: MoreSticker,
        networkCase: () -> Unit
    ) {
        // A null isLocalRes counts as remote. Local stickers are decoded at once from assets, and
        // a null imgUrl becomes an empty path.
        if (sticker.isLocalRes == true) {
            // This branch decodes on the calling thread and never touches preparing; the screen
            // width is passed as a Float.
            resultBitmap.value = MediaUtils.loadAssetBitmap(
                activity, sticker.imgUrl ?: "",
                activity.resources.displayMetrics.widthPixels.toFloat()
            )
        } else {
            if (sticker.isLocalRes == true) {
                loadSticker(activity, sticker)
            } else {
                // Remote stickers load only after the connection check succeeds. Otherwise
                // networkCase is invoked and nothing is loaded.
                NetworkChecker.checkConnectionAsync(
                    { loadSticker(activity, sticker) },
                    networkCase,
                    activity
                )
            }
        }
    }

    fun onBlurChanged(progress: Int, max: Int) {}
    /**
     * Clears saving; nothing in this class sets it true.
     */
    fun stopSaving() {
        saving.value = false
    }
    /**
     * Although declared after the methods, property initializers run in declaration order during
     * construction, so saving exists before any method can be called.
     */
    val saving=MutableLiveData(false)
}
