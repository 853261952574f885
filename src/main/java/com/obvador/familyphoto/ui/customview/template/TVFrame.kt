/*
 * TVFrame is a photo-frame template view that places up to 15 touch-zoomable image slots in a
 * frame layout, with a sticker layer and a brush drawing layer on top. initViews inflates the
 * layout, fills slotViews and wires the brush and "+" listeners. Each applyTemplate call then
 * rebuilds every slot for a FrameRes. When onCreate is true, it carries each slot's bitmap and
 * adjust values across the rebuild through bitmapManager. Slot taps either select a slot, sending
 * IndexFrameState to the view model, or finish a pending swap in swapImages. collectBitmaps
 * renders slot bitmaps through their bitmapManager models, either for the current slot or for all
 * slots.
 */
package com.obvador.familyphoto.ui.customview.template

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.obvador.familyphoto.AdCounter
import com.obvador.familyphoto.R
import com.obvador.familyphoto.ViewIds
import com.obvador.familyphoto.base.PhotoEditViewModel
import com.obvador.familyphoto.base.BaseStatefulActivity
import com.obvador.familyphoto.base.listener.BrushViewChangeListener
import com.obvador.familyphoto.base.listener.TextCallback
import com.obvador.familyphoto.data.model.ChangeFrameData
import com.obvador.familyphoto.data.model.TextItem
import com.obvador.familyphoto.data.model.brush.EditTool
import com.obvador.familyphoto.data.model.brush.EffectType
import com.obvador.familyphoto.data.model.frame.FrameRes
import com.obvador.familyphoto.data.model.`object`.model.CacheImageModel
import com.obvador.familyphoto.ui.customview.BrushDrawingView
import com.obvador.familyphoto.ui.customview.FramesViewProcess
import com.obvador.familyphoto.ui.customview.PhotoEditorView
import com.obvador.familyphoto.ui.customview.template.tool.ToolType
import com.obvador.familyphoto.ui.screen.frame.FrameViewModel
import com.obvador.familyphoto.ui.screen.frame.IndexFrameState
import com.obvador.familyphoto.ui.screen.frame.SizedFrameState
import com.obvador.familyphoto.ui.screen.frame.listener.FrameEditListener
import com.obvador.familyphoto.ui.screen.frame.listener.view.ItemEditListener
import com.obvador.familyphoto.utils.dispatchState
import com.library.photo.frame.customview.imagezoom.ImageViewTouch

class TVFrame : TemplateView, BrushViewChangeListener {
    var imagecount: Int
    lateinit var fileNames: List<String>
    var imgvwlayout: FrameLayout? = null
    var img_fg: ImageView? = null
    /**
     * Always holds 15 entries after initViews; applyTemplate replaces entries by index and never
     * appends, so slot indexes 0..14 stay valid.
     */
    var slotViews: MutableList<ImageViewTouchFrame> = mutableListOf()
    val viewModel: PhotoEditViewModel by lazy(ViewModelFactory(this))
    var viewWidth: Int
    var mouterWidth: Int
    var minnerWidth: Int
    var imgExchanger: Boolean
    /**
     * exchange1 and exchange2 are the two slot indexes swapImages exchanges; exchange2 holds
     * NOT_EXCHANGE while no target has been touched.
     */
    var exchange1: Int
    var exchange2: Int
    var currentIndex = 0
    /**
     * Slot whose "+" button was tapped last, set by the addFrameListener lambda; currentIndex
     * instead follows slot selection.
     */
    var fakeCurrent = 0
    lateinit var tlActivity: BaseStatefulActivity<*, *>
    val callback: ItemEditListener by lazy(CallbackFactory(this))
    val textCallback: TextCallback by lazy(ImageResultCallbackFactory(this))

    var slotViewCount: Int
    /**
     * Evaluated while the object is built, before initViews assigns clFrame, so it uses whatever
     * clFrame held then and falls back to 5 when that is null.
     */
    var numberSlot: Int = clFrame?.getSubItemCount() ?: 5

    var mItemLonglistener: ItemLongListener? = null
    lateinit var textItem: TextItem
    interface ItemLongListener {
    }

    constructor(context: Context) : super(context) {
        viewWidth = 720
        mouterWidth = 0
        minnerWidth = 0
        imagecount = 1
        exchange1 = 0
        exchange2 = NOT_EXCHANGE
        imgExchanger = false
        slotViewCount = 15
        mContext = context
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Only this constructor sets tlActivity, so the cast requires the inflating context to be
        // a BaseStatefulActivity; with the other constructors, reading tlActivity throws
        // UninitializedPropertyAccessException.
        tlActivity = context as BaseStatefulActivity<*, *>
        viewWidth = 720
        mouterWidth = 0
        minnerWidth = 0
        imagecount = 1
        exchange1 = 0
        exchange2 = NOT_EXCHANGE
        imgExchanger = false
        slotViewCount = 15
        mContext = context
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        viewWidth = 720
        mouterWidth = 0
        minnerWidth = 0
        imagecount = 1
        exchange1 = 0
        exchange2 = NOT_EXCHANGE
        imgExchanger = false
        slotViewCount = 15
        mContext = context
        initViews()
    }

    /**
     * Does nothing unless imgExchanger is set. It swaps the models in bitmapManager first, then
     * re-renders both slots from the model and bitmap now stored at each index, and finally
     * exchanges the slots' property values.
     */
    private fun swapImages() {
        if (imgExchanger) {
            imgExchanger = false
            bitmapManager.swapModels(exchange1, exchange2)
            val fr: ImageViewTouchFrame = slotViews[exchange1]
            val sc: ImageViewTouchFrame = slotViews[exchange2]
            // Both matrices are copied before either setImageBitmap call, so each frame gets the
            // other's original pan/zoom and the photo keeps its framing as it moves; each frame
            // keeps its own zoom limits.
            val matrix1 = Matrix(fr.displayMatrix)
            val matrix2 = Matrix(sc.displayMatrix)
            // Every slot has a model; an empty slot has no bitmap and renders to null.
            val bitmap1 = bitmapManager.getModelAt(false, exchange1)!!
            val resultBitmap1: Bitmap? = bitmapManager.applyModel(bitmap1, bitmapManager.getBitmapAt(exchange1))
            fr.setImageBitmap(resultBitmap1, matrix2, fr.minScale, fr.maxScale)
            val bitmap2 = bitmapManager.getModelAt(false, exchange2)!!
            val resultBitmap2: Bitmap? = bitmapManager.applyModel(bitmap2, bitmapManager.getBitmapAt(exchange2))
            sc.setImageBitmap(resultBitmap2, matrix1, sc.minScale, sc.maxScale)
            val oldvalue = fr.allPropertyValue
            oldvalue.toMutableList()
            fr.setValueCopy(sc.allPropertyValue)
            sc.setValueCopy(oldvalue)
            imgExchanger = false
            // Resetting the target to the sentinel means the next onTouchUp must supply a fresh
            // exchange2 before another swap can happen.
            exchange2 = NOT_EXCHANGE
        }
    }

    /**
     * Falls back to BRUSH while no brush view is attached.
     */
    override val drawType:EditTool get() = brushDrawingView?.drawType?:EditTool.BRUSH
    var brushDrawingView: BrushDrawingView? = null
    var mContext: Context
    lateinit var photoEditorView: PhotoEditorView
    private var framesViewProcess: FramesViewProcess? = null
    /**
     * Inflation must come first, because every findViewById below reads the inflated children;
     * setupFrameListener runs last because it needs clFrame.
     */
    private fun initViews() {
        val inflater : LayoutInflater = context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.frame_view_template, this, true)
        clFrame = findViewById(R.id.cl_frame)
        // Stays null when the layout has no cl_frame, and every later callbackFrame call is then
        // skipped.
        this.callbackFrame = clFrame?.callbackTV

        val  textView = TextItem()
        textView.text = ""
        textView.textSize = 30f
        // Requires AdCounter.fonts to be non-empty; reading index 0 of an empty collection throws.
        textView.font = "fonts/" + AdCounter.fonts[0]
        textView.color = 0
        textView.colorSeekbar = 0
        textView.colorShadow = 0
        textView.colorShadowSeekbar = 0
        this.textItem = textView


        // Pre-fills 15 placeholders so the indexed assignments in applyTemplate stay in range;
        // matches slotViewCount.
        for (index in 0 until 15) {
            val image = ImageViewTouchFrame(context)
            slotViews.add(image)
        }
        fileNames = ArrayList()
        imgvwlayout = findViewById(R.id.imgvwlayout)
        photoEditorView = findViewById(ViewIds.paint_view)
        brushDrawingView = photoEditorView.brushDrawingView
        // Registering here routes the brush view's start, stop and added events to the overrides
        // below.
        brushDrawingView?.brushViewChangeListener = this
        img_fg = findViewById(R.id.img_fg)
        framesViewProcess = findViewById(R.id.frame_fv)
        setupFrameListener()
    }

    override fun onBrushDrawingStarted() {
        if (mOnPhotoEditorListener != null) mOnPhotoEditorListener?.onStartViewChangeListener(ToolType.BRUSH_DRAWING)
    }

    override fun onBrushDrawingStopped() {
        if (mOnPhotoEditorListener != null) mOnPhotoEditorListener?.onStopViewChangeListener(ToolType.BRUSH_DRAWING)
    }

    /**
     * Removes only the newest redo entry, not the whole redo list, then records the brush view and
     * reports the new addedViews count; a null brushView makes the cast throw.
     */
    override fun onBrushViewAdded(brushView: BrushDrawingView?) {
        if (redoViews.size > 0) redoViews.removeAt(redoViews.size - 1)
        addedViews.add(brushView as View)
        if (mOnPhotoEditorListener != null) mOnPhotoEditorListener?.onAddViewListener(ToolType.BRUSH_DRAWING, addedViews.size)
    }

    override val stickerView: FrameLayout?
        get() = imgvwlayout

    // Frames have no style layer (only the cutout style screen uses one).
    override val styleView: FrameLayout?
        get() = null

    override val templateView: FrameLayout?
        get() = this

    fun getFramesViewProcess(): FramesViewProcess? = framesViewProcess

    public override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
         return super.onInterceptTouchEvent(ev)
    }

    private var pictureFrame: ImageViewTouchFrame? = null

    /**
     * pictureFrame belongs to this TVFrame and follows its slot 0, which applyTemplate replaces.
     */
    fun setPictureImageBitmapNoReset(bmp: Bitmap?) {
        // Re-read on each call because applyTemplate puts a new view into slot 0, and a reference
        // kept from before would point at a view no longer in the layout.
        pictureFrame = slotViews[0]
        pictureFrame?.setImageBitmap(bmp)
        pictureFrame?.invalidate()
    }


    /**
     * Returns early when frameRes or its sub-frame list is null. With onCreate, it snapshots the
     * old slots, recreates all 15 slot views, lays them out with setupFrames, then restores the
     * snapshot's bitmaps and adjust values.
     */
    fun applyTemplate(frameRes: FrameRes?, onCreate:Boolean) {
        if (frameRes == null || frameRes.listSubFrame==null) return
        var cData:ChangeFrameData? = null
        if(onCreate){
             val numberSlotCurrent = numberSlot
             numberSlot = frameRes.listSubFrame?.size ?: 1
            if(numberSlotCurrent > numberSlot){
                // For example, going from 6 slots to 4 clears the models at indexes 4 through 14
                // (slotViewCount is 15), so dropped slots keep no edits.
                for (i in numberSlot until slotViewCount){
                    bitmapManager.clearModel(i)
                }
                this.callbackFrame?.onClear()
            }
             // Runs on the old slotViews before they are replaced below; its adjust values are
             // reapplied after setupFrames.
             cData = bitmapManager.buildResult(viewModel as FrameViewModel, numberSlot, slotViews)

        }
        clFrame?.reset()
        if (slotViewCount > 0) {
            var index = 0
            while (index<slotViewCount) {
                val image = ImageViewTouchFrame(mContext)
                image.setTag(index)
                slotViews[index] = image
                slotViews[index].index = index
                image.onImageTouchListener = ImageTouchListener()
                image.setCustomeLongClickListener(ImageLongClickListener())
                // MATRIX scaling lets the view's display matrix alone control pan and zoom, which
                // swapImages relies on when it copies matrices.
                image.setScaleType(ImageView.ScaleType.MATRIX)
                index++
            }
        }

        clFrame?.setupFrames(context, frameRes.listSubFrame?: arrayListOf(), slotViews)
        // Selecting a slot inside the frame layout updates currentIndex and tells the view model
        // which slot is active.
        clFrame?.selectFrameListener = { index->
            currentIndex = index
            viewModel.dispatchState(IndexFrameState(index))
        }

        if(onCreate && cData != null){
            this.callbackFrame?.onBitmapsReady(cData.bitmaps)
            // Requires listAdjustPos to have at most 15 entries; entry i goes onto the new view at
            // slot i.
            cData.listAdjustPos.forEachIndexed { i, values ->
                slotViews[i].setValueCopy(values)
            }
        }

    }

    var callbackFrame: FrameEditListener? = null


    /**
     * With forSave false, only the bitmap at clFrame.indexCurrent is rendered, so the list holds
     * at most one entry. For example, with 3 bitmaps and indexCurrent 1 the result is [render of
     * bitmap 1], and an index outside the list gives []. With forSave true, there is one entry per
     * bitmap in order, and null stays null.
     */
    fun collectBitmaps(forSave:Boolean, cacheImageModel: CacheImageModel, editorType: EffectType): MutableList<Bitmap?> {
        val bitmaps: MutableList<Bitmap?> = mutableListOf()
        // getBitmaps must not return null here, and clFrame must be set whenever forSave is false.
        val mBitmapList = bitmapManager.getBitmaps()!!
        for (index in mBitmapList.indices){
            val bitmap: Bitmap?
            if (!forSave) {
                val indexCurrent = clFrame!!.indexCurrent
                if (index != indexCurrent) continue
                bitmap = mBitmapList[indexCurrent]
            } else {
                bitmap = mBitmapList[index]
            }

            if (bitmap ==null){
                bitmaps.add(null)
                continue
            }
            val inputBitmap: Bitmap = bitmap
            // Null per slot so a slot without a cache image yields null rather than the
            // previous slot's output.
            var outputBitmap: Bitmap? = null
            // The model is read with the same forSave flag, and a slot without a model contributes
            // null.
            val currentScale = bitmapManager.getModelAt(forSave, index)
            if (currentScale != null) {
                outputBitmap = bitmapManager.applyModel(currentScale, inputBitmap)
            }
            bitmaps.add(outputBitmap)
        }

        return bitmaps
    }


    inner class ImageTouchListener : ImageViewTouch.OnImageTouchListener {
        override fun onTouchDown(index: Int) {
            if (!imgExchanger) {

            }
        }

        /**
         * In exchange mode the touched slot becomes the swap target; otherwise the touch selects
         * that slot. swapImages is called either way and does nothing unless a swap is pending.
         */
        override fun onTouchUp(index: Int) {
            if (imgExchanger) {
                exchange2 = index
            } else {
                clFrame?.switchToIndex(index)
                viewModel.dispatchState(IndexFrameState(index))
            }
            swapImages()

        }
    }

    inner class ImageLongClickListener : ImageViewTouch.OnCustomLongClickListener {
    }

    /** ImageEditListener.onStart: the slots' "+" buttons start asking for photos again. */
    fun startEdit() = setupFrameListener()

    /**
     * Assigns the lambda instead of adding one, so calling this again through startEdit replaces
     * the handler rather than stacking handlers.
     */
    fun setupFrameListener() {
        clFrame?.addFrameListener = { index ->
            fakeCurrent = index
            viewModel.dispatchState(SizedFrameState(index))
        }
    }

    companion object {
        /**
         * Sentinel for "no swap target"; it never equals a real slot index, which stays below 15.
         */
        private const val NOT_EXCHANGE:Int = 555
    }

}
