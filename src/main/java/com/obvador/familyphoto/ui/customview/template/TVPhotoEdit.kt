/*
 * Hosts a single-frame photo editing template. On inflation it builds the layout and a default
 * text item. It also adds fifteen placeholder slot views and registers a brush drawing view, whose
 * start, stop and add events it forwards to the editor listener. setupTemplate swaps the
 * placeholders for indexed touch views and passes them to the frame container. Frame selection,
 * frame addition and slot touch-up are turned into frame states dispatched to the view model. The
 * three coroutine classes run collectBitmaps on a background dispatcher, apply its result on the
 * main thread and then end the view model's preparing state.
 */
package com.obvador.familyphoto.ui.customview.template

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import com.obvador.familyphoto.AdCounter
import com.obvador.familyphoto.R
import com.obvador.familyphoto.ViewIds
import com.obvador.familyphoto.base.PhotoEditViewModel
import com.obvador.familyphoto.base.BaseStatefulActivity
import com.obvador.familyphoto.base.listener.BrushViewChangeListener
import com.obvador.familyphoto.base.listener.TextCallback
import com.obvador.familyphoto.data.model.SubFrameItem
import com.obvador.familyphoto.data.model.TextItem
import com.obvador.familyphoto.data.model.brush.EditTool
import com.obvador.familyphoto.data.model.brush.EffectType
import com.obvador.familyphoto.data.model.frame.FrameRes
import com.obvador.familyphoto.data.model.`object`.model.CacheImageModel
import com.obvador.familyphoto.ui.customview.BrushDrawingView
import com.obvador.familyphoto.ui.customview.FramesViewProcess
import com.obvador.familyphoto.ui.customview.PhotoEditorView
import com.obvador.familyphoto.ui.customview.template.stickerhost.BitmapEffect
import com.obvador.familyphoto.ui.customview.template.tool.ToolType
import com.obvador.familyphoto.ui.screen.frame.IndexFrameState
import com.obvador.familyphoto.ui.screen.frame.SizedFrameState
import com.obvador.familyphoto.ui.screen.frame.listener.FrameEditListener
import com.obvador.familyphoto.ui.screen.frame.listener.view.ItemMenuListener
import com.obvador.familyphoto.ui.screen.multiselector.ScreenType
import com.obvador.familyphoto.utils.dispatchState
import com.library.photo.frame.customview.imagezoom.ImageViewTouch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TVPhotoEdit : TemplateView, BrushViewChangeListener {
    companion object {
        /**
         * Holds the last root bitmap picked by collectBitmaps; being in the companion, every
         * instance and every running job shares this one value.
         */
        var sharedBitmap: Bitmap? = null
    }

    /**
     * Set to the index reported by the frame container's add listener; nothing else in this class
     * writes it.
     */
    var fakeCurrent = 0
    /**
     * Indexed by slot; setupTemplate replaces entries in place, so its size must stay at least
     * slotViewCount.
     */
    var slotViews: MutableList<ImageViewTouchFrame> = ArrayList()
    var slotViewCount: Int = 0
    var img_fg: ImageView? = null
    var imgvwlayout: FrameLayout? = null
    lateinit var mContext: Context
    private var framesView: FramesViewProcess? = null
    var callbackFrame: FrameEditListener? = null
    lateinit var photoEditorView: PhotoEditorView
    var brushDrawingView: BrushDrawingView? = null
    /**
     * Read by the lazy viewModel, so it must be assigned before viewModel is first read; of the
     * constructors, only the attribute one assigns it.
     */
    lateinit var tlActivity: BaseStatefulActivity<*, *>

    /**
     * Resolved once on first access and then cached, so a later change to tlActivity does not
     * affect it.
     */
    private val viewModelLazy = lazy { tlActivity.getViewModel() }
    /**
     * Both factories receive this view and are invoked once, on the first read of textCallback or
     * callback.
     */
    private val textCallbackLazy = lazy { ImageEditCallbackFactory(this)() }
    private val callbackLazy = lazy { EditorCallbacksFactory(this)() }

    constructor(context: Context) : super(context) {
        this.slotViewCount = 15
        mContext = context
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Throws ClassCastException if the view is inflated outside a BaseStatefulActivity.
        tlActivity = context as BaseStatefulActivity<*, *>
        this.slotViewCount = 15
        mContext = context
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        this.slotViewCount = 15
        mContext = context
        initViews()
    }

    override val templateView: TemplateView?
        get() = this

    override val styleView: FrameLayout?
        get() = null

    override val stickerView: FrameLayout?
        get() = imgvwlayout

    lateinit var textItem: TextItem
    private fun initViews() {
        val inflater = getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.frame_view_template, this, true)
        // clFrame must be found before callbackFrame and bindAddFrameListener read it; if it is
        // null, neither gets set.
        clFrame = findViewById<TemplateFrameView>(R.id.cl_frame)
        callbackFrame = clFrame?.callbackTV
        // Default style for new text: empty text, size 30, the first font in AdCounter.fonts, and
        // every colour field at 0.
        textItem  = TextItem()
        textItem.text = ""
        textItem.textSize = 30f
        textItem.font = "fonts/" + AdCounter.fonts[0]
        textItem.color = 0
        textItem.colorSeekbar = 0
        textItem.colorShadow = 0
        textItem.colorShadowSeekbar = 0
        // Fills slotViews with placeholders so setupTemplate can replace entries by index. The list
        // must hold at least slotViewCount (15) entries or set() there throws.
        for (i in 0..14) {
            this.slotViews.add(ImageViewTouchFrame(getContext()))
        }
        imgvwlayout = findViewById(R.id.imgvwlayout)
        photoEditorView = findViewById<PhotoEditorView>(ViewIds.paint_view)
        brushDrawingView = findViewById<PhotoEditorView>(ViewIds.paint_view).brushDrawingView
        // Registers this view so the brush callbacks below receive drawing start, stop and
        // added-view events.
        brushDrawingView?.brushViewChangeListener = this
        img_fg = findViewById<ImageView>(R.id.img_fg)
        framesView = findViewById<FramesViewProcess>(R.id.frame_fv)
        // Runs last, after clFrame has been looked up.
        bindAddFrameListener()
    }

    override fun onBrushDrawingStarted() {
        if (mOnPhotoEditorListener != null) {
            mOnPhotoEditorListener?.onStartViewChangeListener(ToolType.BRUSH_DRAWING)
        }
    }

    override fun onBrushDrawingStopped() {
        if (mOnPhotoEditorListener != null) {
            mOnPhotoEditorListener?.onStopViewChangeListener(ToolType.BRUSH_DRAWING)
        }
    }

    /**
     * Adding a brush stroke drops the newest redo entry, if there is one, then appends the brush
     * view to addedViews and reports the new count; with two views already added, the listener
     * gets 3.
     */
    override fun onBrushViewAdded(brushDrawingView: BrushDrawingView?) {
        if (redoViews.size > 0) {
            redoViews.removeAt(redoViews.size - 1)
        }
        val views = addedViews
        views.add(brushDrawingView as View)
        if (mOnPhotoEditorListener != null) {
            mOnPhotoEditorListener?.onAddViewListener(ToolType.BRUSH_DRAWING, views.size)
        }
    }

    /**
     * Falls back to BRUSH when no brush drawing view was found.
     */
    override val drawType: EditTool
        get() = brushDrawingView?.drawType ?: EditTool.BRUSH

    val callback: ItemMenuListener
        get() = callbackLazy.value

    val textCallback: TextCallback
        get() = textCallbackLazy.value

    val viewModel: PhotoEditViewModel
        get() = viewModelLazy.value

    /**
     * Reads the view model on every touch. When it is not running, brush drawing is switched off
     * and false lets the children get the events. When it is running, drawing is switched on and
     * the parent class decides.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (!viewModel.isRunning) {
            photoEditorView.isClickable = false
            photoEditorView.brushDrawingView.isClickable = false
            photoEditorView.brushDrawingView.isEnabled = false
            photoEditorView.brushDrawingView.setBrushDrawMode(false)
            return false
        } else {
            photoEditorView.isClickable = true
            photoEditorView.brushDrawingView.isClickable = true
            photoEditorView.brushDrawingView.isEnabled = true
            photoEditorView.brushDrawingView.setBrushDrawMode(true)
            return super.onInterceptTouchEvent(ev)
        }
    }

    /**
     * Returns one entry per processed index: the root bitmap after its cached model is applied, or
     * null when the root is null or no model is cached. With isDeleteObject false, only the slot
     * at clFrame.indexCurrent is processed, so three bitmaps and indexCurrent 1 give one entry.
     * With it true, all three are processed in order.
     */
    fun collectBitmaps(
        isDeleteObject: Boolean,
        cacheImageModel: CacheImageModel,
        editorType: EffectType
    ): MutableList<Bitmap?> {
        val results = mutableListOf<Bitmap?>()
        val src = bitmapManager.getBitmaps()
        for (index in 0..<src.size) {
            // Skips every index but the current one when working on a single slot; clFrame must be
            // non-null here.
            if (!isDeleteObject && index != clFrame!!.indexCurrent) continue
            val bitmapRoot = if (isDeleteObject) src[index] else src[clFrame!!.indexCurrent]
            if (bitmapRoot == null) {
                // The null entry keeps results aligned with the processed slots.
                results.add(null)
                continue
            }
            // Set before the model is applied, so it holds the current root even when no model is
            // cached.
            sharedBitmap = bitmapRoot
            // Local, as other jobs may overwrite the shared fields while this one renders.
            var overlay: Bitmap? = null
            // When isDeleteObject is false, index equals indexCurrent here, so the model lookup
            // uses the same slot as the root.
            val cache = bitmapManager.getModelAt(isDeleteObject, index)
            if (cache != null) {
                overlay = bitmapManager.applyModel(cache, bitmapRoot)
            }
            sharedOverlayBitmap = overlay
            results.add(overlay)
        }
        return results
    }

    fun setupTemplate() {
        // A single sub-frame is used, so setupFrames gets one frame description together with all
        // slotViewCount views.
        val frameRes = FrameRes(mutableListOf(SubFrameItem(99.99f, 0f, 0f, 99.99f, 0f, false)))
        if (frameRes.listSubFrame != null) {
            // Clears the frame container before the new views are handed to it.
            clFrame?.reset()
            // Fresh views replace the placeholders so each one carries its index as both tag and
            // frame index before setupFrames receives the list.
            for (index in 0 until this.slotViewCount) {
                val imageView = ImageViewTouchFrame(mContext)
                imageView.tag = index
                slotViews[index] = imageView
                slotViews[index].index = index
                // Each view reports touch-up through FrameTouchListener, which dispatches that
                // view's index as the selected frame.
                imageView.onImageTouchListener = FrameTouchListener()
                imageView.scaleType = ImageView.ScaleType.MATRIX
            }
            clFrame?.updateScreenType(ScreenType.EDITPHOTO)
            clFrame?.setupFrames(context, frameRes.listSubFrame ?: ArrayList(), slotViews)
            // Selecting a frame dispatches the same IndexFrameState as a touch-up on that slot.
            clFrame?.selectFrameListener = { index -> dispatchState(viewModel, IndexFrameState(index)) }
        }
    }
    fun bindAddFrameListener() {
        // Assigned only if clFrame is non-null. Each added frame both updates fakeCurrent and
        // dispatches SizedFrameState with that index.
        clFrame?.addFrameListener = { index ->
            fakeCurrent = index
            dispatchState(viewModel, SizedFrameState(index))
        }
    }

    inner class FrameTouchListener : ImageViewTouch.OnImageTouchListener {
        /**
         * Touch-down is ignored; selection happens only on touch-up.
         */
        override fun onTouchDown(index: Int) {
        }

        override fun onTouchUp(index: Int) {
            dispatchState(viewModel, IndexFrameState(index))
        }
    }
}


// Each task collects the bitmaps off the main thread, then applies them and notifies the view model on the main thread.
internal class BlendCoroutine(
    private val edit: TVPhotoEdit, private val isForAll: Boolean, private val vm: PhotoEditViewModel, private val callbacks: EditorCallbacks
) : suspend () -> Unit {
  /**
   * Both withContext calls suspend the caller, so stopPreparing runs only after collecting and
   * applying finish. If collectBitmaps throws, neither applying nor stopPreparing runs.
   */
  override suspend fun invoke() {
    val bitmaps = withContext(Dispatchers.Default) {
        // Only building the task happens at the call; collecting starts when it is invoked.
        edit.collectBitmaps(isForAll, vm.config, EffectType.BLEND)
    }
    withContext(Dispatchers.Main) {
        // When nothing is collected, nothing is applied, but preparing still ends.
        if (bitmaps.isNotEmpty()) {
            // With isForAll true the list has one entry per bitmap, nulls included; with it false
            // it has at most one.
            callbacks.applyBitmaps(bitmaps, isForAll, BitmapEffect.BLEND)
        }
        // Called after applyBitmaps, once any bitmaps are applied.
        vm.stopPreparing()
    }
  }
}

/**
 * Same steps and types as BlendCoroutine; only the class name differs.
 */
internal class BlendSecondCoroutine(
    private val edit: TVPhotoEdit, private val isForAll: Boolean, private val vm: PhotoEditViewModel, private val callbacks: EditorCallbacks
) : suspend () -> Unit {
  override suspend fun invoke() {
    val bitmaps = withContext(Dispatchers.Default) {
        edit.collectBitmaps(isForAll, vm.config, EffectType.BLEND)
    }
    withContext(Dispatchers.Main) {
        if (bitmaps.isNotEmpty()) {
            callbacks.applyBitmaps(bitmaps, isForAll, BitmapEffect.BLEND)
        }
        vm.stopPreparing()
    }
  }
}

/**
 * Same flow as BlendCoroutine, but it collects with EffectType.FILTER and applies with
 * BitmapEffect.FILTER.
 */
internal class FilterCoroutine(
    private val edit: TVPhotoEdit, private val isForAll: Boolean, private val vm: PhotoEditViewModel, private val callbacks: EditorCallbacks
) : suspend () -> Unit {
  override suspend fun invoke() {
    val bitmaps = withContext(Dispatchers.Default) {
        edit.collectBitmaps(isForAll, vm.config, EffectType.FILTER)
    }
    withContext(Dispatchers.Main) {
        // isForAll goes to both calls: in collectBitmaps it picks all slots or only the current
        // one, and applyBitmaps receives it unchanged.
        if (bitmaps.isNotEmpty()) {
            callbacks.applyBitmaps(bitmaps, isForAll, BitmapEffect.FILTER)
        }
        vm.stopPreparing()
    }
  }
}
