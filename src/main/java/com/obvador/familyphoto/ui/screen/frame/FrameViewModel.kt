/*
 * Backs the frame-editing screens. Frame lists, saved frames and categories come from the
 * repositories, and a chosen frame is parsed into a FrameRes before its image is loaded. Results
 * reach observers as states posted to LiveData fields, which are set with value and so from the
 * main thread. Selection data (selected category, sub-frame count and image index) lives in plain
 * fields. Some methods read these fields, so the setters or startFrameLoad must run first:
 * loadCachedImage reads imageIndex and loadPage reads the stored category id.
 */
package com.obvador.familyphoto.ui.screen.frame

import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.obvador.familyphoto.base.BaseListViewModel
import com.obvador.familyphoto.data.model.Frame
import com.obvador.familyphoto.data.model.brush.EffectType
import com.obvador.familyphoto.data.model.frame.FrameRes
import com.obvador.familyphoto.data.remote.response.BaseResponse
import com.obvador.familyphoto.data.remote.response.MoreFrame
import com.obvador.familyphoto.source.repository.CategoryRepository
import com.obvador.familyphoto.source.repository.FrameRepository
import com.obvador.familyphoto.source.repository.StickerRepository
import com.obvador.familyphoto.ui.customview.template.TVFrame
import com.obvador.familyphoto.ui.customview.template.cache.BitmapManager
import com.obvador.familyphoto.ui.widgets.pensdk.PESDKConfig
import com.obvador.familyphoto.utils.frameassets.FrameAssets
import com.obvador.familyphoto.utils.parser.FrameParser
import app.bitmap.util.BitmapLoader
import common.media.image.loader.util.LogUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FrameViewModel(
    private val frameRepository: FrameRepository,
    private val categoryRepository: CategoryRepository,
    stickerRepository: StickerRepository,
    private val asset: AssetManager,
    private val bitmapManager: BitmapManager
) : BaseListViewModel<BaseResponse>() {
    /**
     * Holds the chosen frame's sub-frame count after startFrameLoad, or 1 when that frame has no
     * parsed sub-frame list.
     */
    private var selectedIndex: Int = 0
    private var selectedCategory: FrameRes? = null
    /**
     * Chooses which cached model loadCachedImage reads from bitmapManager; it changes only through
     * setImageIndex.
     */
    private var imageIndex = 0
    private val mainState = MutableLiveData<FrameMainState>()
    private val textState = MutableLiveData<TextEditState>()
    private val cacheState = MutableLiveData<FrameAction>()
    private val frameState = MutableLiveData<FrameState>()
    private val shareState = MutableLiveData<FrameCommand>()
    private val previewBitmap = MutableLiveData<Bitmap?>()
    private val pesdkConfig = PESDKConfig()
    private var categoryId: String = ""
    /**
     * Keyed by saved-frame name and filled by updateFrameSelection; it stays null until a non-null
     * list arrives.
     */
    private val selectionMap = MutableLiveData<HashMap<String?, Boolean?>?>()

    sealed class FrameMainState {
        object DefaultState : FrameMainState()
    }

    /**
     * Every outcome becomes a frame state except a null bitmap, which is dropped and leaves the
     * state unchanged.
     */
    private fun loadFrameImage(
        activity: PlayFrameActivity,
        selectedFrame: MoreFrame,
        updateFrameAfterLoad: Boolean
    ) {
        try {
            // Callers reach this on the main thread, because the callbacks set LiveData values
            // directly.
            BitmapLoader.load(activity, 1080, selectedFrame.imageUrl, object : BitmapLoader.BitmapLoadCallback {
                override fun onBitmapLoaded(bitmap: Bitmap?) {
                    if (bitmap == null) return
                    // With updateFrameAfterLoad true observers get FrameBitmapLoaded, otherwise
                    // FrameBitmapReady; both carry the same bitmap.
                    setFrameState(if (updateFrameAfterLoad) FrameBitmapLoaded(bitmap) else FrameBitmapReady(bitmap))
                }

                override fun onLoadFailed() {
                    setFrameState(EmptyFrameState())

                    Log.d("ALEX", "onLoadFailed: ")

                }
            })
        } catch (e: Exception) {
            // A synchronous throw from the loader is reported the same way as an asynchronous load
            // failure.
            setFrameState(EmptyFrameState())
            Log.d("ALEX", "onLoadFailed: image faild ")

        }

    }

    public fun setCacheState(state: FrameAction) {
        cacheState.value = state
    }

    public fun setCategoryId(id: String) {
        categoryId = id
    }

    public fun setFrameState(state: FrameState) {
        frameState.value = state
    }

    public fun setMainState(state: FrameMainState) {
        mainState.value = state
    }

    public fun setShareState(state: FrameCommand) {
        shareState.value = state
    }

    public fun setTextState(state: TextEditState) {
        textState.value = state
    }

    public fun checkFrameState(moreFrame: MoreFrame) {
        viewModelScope.launch {
            try {
                // A null imageUrl is looked up as "". No stored match reports HideFrameState.
                val check = frameRepository.getFrameByUrl(moreFrame.imageUrl ?: "")
                if (check == null) {
                    setShareState(HideFrameState())
                } else {
                    setShareState(ShowFrameState())
                }
            } catch (e: Exception) {
                handleError(e)
            }
        }
    }

    /**
     * Parsing runs inside launchSafely and the image load is then moved to the main thread.
     * selectedCategory and selectedIndex are therefore updated before any frame-image state is
     * posted.
     */
    public fun startFrameLoad(
        activity: PlayFrameActivity,
        moreFrame: MoreFrame,
        updateFrameAfterLoad: Boolean
    ) {
        launchSafely {

            val parser = FrameParser(activity)

            val frameList: FrameRes? =
                if (moreFrame.isDownload == 1) {
                    // Not a local file: build the frame from its stored record
                    if (moreFrame.imageUrl?.contains("file://") == false) {

                        // The record is stored under its file name (ShareViewModel.saveFrame); a
                        // null name is looked up as "".
                        val storedFrame = frameRepository.getFrame(moreFrame.name ?: "")

                        // If no record matches, the !! throws a NullPointerException inside
                        // launchSafely. In that case the selection fields are not updated and no
                        // image load starts.
                        parser.parseFrame(storedFrame!!)
                    } else {

                        parser.parseMoreFrame(moreFrame)
                    }
                } else {
                    parser.parseMoreFrame(moreFrame)
                }


            selectedCategory = frameList
            // For example, a parsed frame with 3 sub-frames sets selectedIndex to 3, and a null
            // frame or null list sets it to 1.
            selectedIndex = frameList?.listSubFrame?.size ?: 1

            withContext(Dispatchers.Main) {
                loadFrameImage(
                    activity, moreFrame, updateFrameAfterLoad
                )
            }
        }
    }


    fun getBitmapManager(): BitmapManager {
        return bitmapManager
    }

    public fun getPreviewBitmap(): MutableLiveData<Bitmap?> {
        return previewBitmap
    }

    public fun getCacheState(): MutableLiveData<FrameAction> {
        return cacheState
    }

    public fun getCategoryId(): String {
        return categoryId
    }

    public fun getCategoryRepository(): CategoryRepository {
        return categoryRepository
    }

    public fun getPesdkConfig(): PESDKConfig {
        return pesdkConfig
    }

    public fun getImageIndex(): Int {
        return imageIndex
    }

    public fun getSelectedCategory(): FrameRes? {
        return selectedCategory
    }

    public fun getSelectionMap(): MutableLiveData<HashMap<String?, Boolean?>?> {
        return selectionMap
    }

    /**
     * The view is drawn at its current width and height into a new ARGB_8888 bitmap, which is
     * posted to previewBitmap.
     */
    public fun renderFrameBitmap(tlView: TVFrame) {
        launchSafely {
            try {
                // The view's cache, invalidate and draw run on the main thread, which draws it too.
                val bitmap = withContext(Dispatchers.Main) {

                    // The old drawing cache is recycled and then destroyed so it cannot be reused
                    // for this render.
                    tlView.photoEditorView.brushDrawingView?.drawingCache?.recycle()

                    tlView.photoEditorView.brushDrawingView?.destroyDrawingCache()

                    with(tlView) {

                        invalidate()
                        // Create Dynamic Bitmap
                        Bitmap.createBitmap(
                            width,
                            height,
                            Bitmap.Config.ARGB_8888
                        ).let { bmp ->
                            Canvas(bmp).also { draw(it) }
                            bmp
                        }
                    }
                }
                withContext(Dispatchers.Main) { previewBitmap.value = bitmap }
            } catch (e: Exception) {
                // A zero width or height makes createBitmap throw IllegalArgumentException; that
                // exception's message is posted here and previewBitmap keeps its old value.
                message.value = e.message
            }
        }
    }


    fun getFrameRepository(): FrameRepository {
        return frameRepository
    }

    fun getFrameState(): MutableLiveData<FrameState> {
        return frameState
    }

    fun getSelectedIndex(): Int {
        return selectedIndex
    }

    fun getShareState(): MutableLiveData<FrameCommand> {
        return shareState
    }

    fun getMainState(): MutableLiveData<FrameMainState> {
        return mainState
    }

    fun getTextState(): MutableLiveData<TextEditState> {
        return textState
    }

    /**
     * Stores categoryId before fetching, so later loadPage calls page through the same category.
     */
    fun loadFramesByCategory(
        categoryId: String,
        page: Int
    ) {
        startPreparing()
        setCategoryId(categoryId)
        viewModelScope.launch {
            try {

                val result = frameRepository.getFrames(categoryId, page)

                val items = result?.frames
                appendPage(page, items)
            } catch (e: Exception) {
                // Unlike loadPage, a failure here only posts EmptyFrameState and does not call
                // handleError.
                setFrameState(EmptyFrameState())
            }
        }
    }

    /**
     * Requests categories with argument 0 and posts them to the PESDK config's categories
     * LiveData. On failure the error is only logged, and the previous value stays.
     */
    fun loadCategories() {
        viewModelScope.launch {
            try {
                pesdkConfig.categories.value =
                    categoryRepository.getCategories(0)
            } catch (e: Exception) {
                LogUtils.log("Get category error")
            }
        }

    }

    /**
     * Reads the model at the current imageIndex, so setImageIndex must be called first to pick a
     * different entry. The model is posted with editorType as an EditorSelection.
     */
    fun loadCachedImage(
        isMask: Boolean,
        editorType: EffectType
    ) {
        Log.d("ALEX", "loadImageCache: $imageIndex")
        val cacheImage = bitmapManager.getModelAt(isMask, imageIndex)
        setCacheState(EditorSelection(cacheImage, editorType))

    }


    /**
     * The built-in asset frames come first, and saved frames from the repository are appended
     * after them. If the repository returns null, only the asset list is posted, and the selection
     * map is left as it was.
     */
    public fun fetchFrames() {
        val list = FrameAssets.getFrameList()
        startPreparing()
        viewModelScope.launch {
            try {
                val result: List<Frame>? =
                    frameRepository.getSavedFrames()
                // The selection map is rebuilt from the saved frames before they are converted, so
                // observers can mark which frames are already saved.
                updateFrameSelection(result?.toMutableList())

                val apiList = result?.map {
                    // The stored file name serves as id and name (startFrameLoad finds the record
                    // by it), missing fields become "" or 0, and every saved frame is marked
                    // downloaded.
                    MoreFrame(
                        id = it.name ?: "",
                        name = it.name ?: "",
                        imageThumbnail = it.urlThumb,
                        imageUrl = it.urlDownload ?: "",
                        numberFrame = it.numberFrame ?: 0,
                        dataCoordinates = null,
                        isDownload = 1,
                    )
                }

                apiList?.let {
                    // addAll changes the list returned by FrameAssets.getFrameList() in place, and
                    // that same list is posted below.
                    list.addAll(it)
                }

                setFrameState(MoreFramesLoaded(list))
            } catch (e: Exception) {
                handleError(e)
            }
        }
    }


    public fun setImageIndex(index: Int) {
        imageIndex = index
    }

    public fun setSelectedCategory(category: FrameRes?) {
        selectedCategory = category
    }

    public fun setSelectedIndex(index: Int) {
        selectedIndex = index
    }

    /**
     * A null list leaves selectionMap unchanged. For example, saved frames named a, a and null
     * give {a=true, ""=true}.
     */
    fun updateFrameSelection(list: List<Frame?>?) {
        if (list != null) {
            val map = HashMap<String?, Boolean?>()
            // Null frames and null names both map to the "" key, and duplicate names collapse into
            // one entry. Every value is true.
            for (frame in list) map.put(frame?.name ?: "", true)
            selectionMap.value = map
        }
    }


    /**
     * Uses the paging hook from the base class with the category id that loadFramesByCategory or
     * setCategoryId last stored. A failure posts EmptyFrameState and also passes the exception to
     * handleError.
     */
    override fun loadPage(page: Int) {
        startPreparing()
        viewModelScope.launch {
            try {
                val result = frameRepository.getFrames(getCategoryId(), page)
                val items = result?.frames
                appendPage(page, items)

            } catch (e: Exception) {
                setFrameState(EmptyFrameState())
                handleError(e)
            }
        }
    }

}
