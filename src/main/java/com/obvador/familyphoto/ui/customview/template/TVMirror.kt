/*
 * Shows one photo as a mirror collage of one or two zoomable slots. A TemplateBindListener drives
 * the flow: onTemplateBound calls applyModel, which stores the BitmapManager, builds the frame
 * layout for the chosen CollageLayout and binds fresh slot views into the mirror container.
 * onImageBound then splits the photo into original and flipped copies, sets each slot's display
 * mode and size, and links the two slots to each other. The first bind in NONE mode records slot
 * 0's size into widthFull/heightFull, and later LR and TB binds use those values.
 */
package com.obvador.familyphoto.ui.customview.template

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.obvador.familyphoto.R
import com.obvador.familyphoto.ViewIds
import com.obvador.familyphoto.data.model.SubFrameItem
import com.obvador.familyphoto.data.model.frame.FrameRes
import com.obvador.familyphoto.data.model.`object`.model.CollageLayout
import com.obvador.familyphoto.data.model.`object`.model.MirrorOption
import com.obvador.familyphoto.ui.customview.template.cache.BitmapManager
import com.obvador.familyphoto.ui.screen.frame.listener.view.TemplateBindListener
import com.obvador.familyphoto.ui.screen.multiselector.ScreenType
import com.library.photo.frame.customview.imagezoom.ImageViewTouch
import com.library.photo.frame.customview.imagezoom.ImageZoomTypes.DisplayType
import com.library.photo.frame.customview.imagezoom.MirrorCallback
import com.library.photo.frame.customview.imagezoom.TransformType

class TVMirror : BaseTemplateView {

    /**
     * Always holds two entries, because onImageBound reads indices 0 and 1 whatever the layout is.
     */
    var slotViews = mutableListOf<MirrorImageView>()
    var imgvwlayout: FrameLayout? = null
    var img_fg: ImageView? = null
    var mContext: Context
    constructor(context: Context) : super(context) {
        mContext = context
        initViews()
    }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        mContext = context
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        mContext = context
        initViews()
    }

    private fun initViews() {
        val layoutInflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        layoutInflater.inflate(R.layout.mirror_view_template, this, true)
        // Pre-fills both slots so that applyModel can replace them by index and onImageBound can
        // link them before any frame is bound.
        repeat(2){
            slotViews.add(MirrorImageView(context))
        }
        imgvwlayout = findViewById(R.id.imgvwlayout)
        img_fg = findViewById(R.id.img_fg)
    }

    /**
     * Zero until initFullSize copies slot 0's measured size; a null value is also treated as 0
     * when passed to setFullSize.
     */
    var widthFull: Int? = 0
    var heightFull: Int? = 0
    /**
     * Stays true until initFullSize runs, so the size capture happens only once unless
     * setFirstTime(true) resets it.
     */
    private var firstTime: Boolean = true

    private val callbackLazy: Lazy<TemplateBindListener> = lazy {
        object : TemplateBindListener {
            override fun onTemplateBound(model: MirrorOption, bitmapManager: BitmapManager) {
                applyModel(model,bitmapManager)
            }

            override fun onImageBound(bitmap: Bitmap, type: CollageLayout) {
                // splitBitmaps returns one bitmap for NONE and two for the other layouts, so in
                // NONE mode only slot 0 gets an image.
                splitBitmaps(type, bitmap).forEachIndexed { index, it ->
                    slotViews[index].visibility = View.VISIBLE
                    when (type) {
                        CollageLayout.TB1, CollageLayout.TB2 -> {
                            slotViews[index].displayType = DisplayType.VERTICAL
                            // TB slots get double the stored height; for example, widthFull 1080
                            // and heightFull 540 give setFullSize(1080, 1080).
                            slotViews[index].setFullSize(
                                widthFull ?: 0,
                                heightFull?.times(2) ?: 0
                            )
                        }
                        CollageLayout.LR1, CollageLayout.LR2, CollageLayout.LR3, CollageLayout.LR4 -> {
                            slotViews[index].displayType = DisplayType.HORIZONTAL
                            slotViews[index].setFullSize(
                                widthFull ?: 0,
                                heightFull ?: 0
                            )
                        }
                        // NONE shows the image fitted and fixed, with zoom and movement turned
                        // off.
                        CollageLayout.NONE -> {
                            slotViews[index].displayType = DisplayType.FIT_TO_SCREEN
                            slotViews[index].disableZoom = true
                            slotViews[index].hasMove = false
                        }
                        else -> {

                        }
                    }
                    slotViews[index].setImageBitmap(it)
                    invalidate()
                }
                // Makes each slot the other's mirrorCallback; the cast throws if a MirrorImageView
                // does not implement MirrorCallback.
                slotViews[0].mirrorCallback = slotViews[1] as MirrorCallback
                slotViews[1].mirrorCallback = slotViews[0] as MirrorCallback
                if (type == CollageLayout.NONE && isFirstTime()) {
                    // Posts to the calling thread's looper and reads slot 0's size 100 ms later
                    // instead of right away.
                    Handler().postDelayed({
                        initFullSize()
                    }, 100)
                }
            }

            /**
             * Clears firstTime, so later NONE binds keep the sizes recorded here.
             */
            private fun initFullSize() {
                widthFull = slotViews[0].slotWidth
                heightFull = slotViews[0].slotHeight
                firstTime = false
                Log.d("MIRROR", "onUpdateBitmapToSlot: " + widthFull + "heught " + heightFull)
            }
        }
    }

    override val templateView: BaseTemplateView
        get() = this

    var slotViewCount = 15
    override val stickerView: FrameLayout
        get() = throw NotImplementedError("An operation is not implemented: Not yet implemented")
    override val styleView: FrameLayout
        get() = throw NotImplementedError("An operation is not implemented: Not yet implemented")

    /**
     * Returns the same listener on every access; it is created the first time it is read.
     */
    val callback: TemplateBindListener
        get() = callbackLazy.value

    /**
     * NONE gives one frame. LR types give a left and right frame, and TB types give an upper and
     * lower frame, the axes they flip and pan on. Because the val is assigned in the when, the
     * when must cover every CollageLayout value or this does not compile.
     */
    fun createFrames(mirrorType: CollageLayout): FrameRes {
        val mirrorSubFrames: FrameRes

        //full h w
        val subFrameFullScreen = SubFrameItem(
            width = 99.99f,
            marginTop = 0f,
            marginLeft = 0f,
            height = 99.99f,
            rotate = 0f,
            isNeedToFront = false
        )

        val subFrameUp =
            SubFrameItem(
                width = 99.99f,
                marginTop = 0f,
                marginLeft = 0f,
                height = 49.99f,
                rotate = 0f,
                isNeedToFront = false
            )
        // Starts at the same offset as the upper frame's height, so the two frames stack without
        // overlap.
        val subFrameDown =
            SubFrameItem(
                width = 99.99f,
                marginTop = 49.99f,
                marginLeft = 0f,
                height = 49.99f,
                rotate = 0f,
                isNeedToFront = false
            )
        val subFrameLeft =
            SubFrameItem(
                width = 49.99f,
                marginTop = 0f,
                marginLeft = 0f,
                height = 99.99f,
                rotate = 0f,
                isNeedToFront = false
            )
        val subFrameRight =
            SubFrameItem(
                width = 49.99f,
                marginTop = 0f,
                marginLeft = 49.99f,
                height = 99.99f,
                rotate = 0f,
                isNeedToFront = false
            )

        when (mirrorType) {
            CollageLayout.NONE -> mirrorSubFrames = FrameRes(
                listSubFrame = mutableListOf(
                    subFrameFullScreen
                )
            )
            CollageLayout.LR1, CollageLayout.LR2, CollageLayout.LR3, CollageLayout.LR4 -> mirrorSubFrames =
                FrameRes(
                    listSubFrame = mutableListOf(
                        subFrameLeft,
                        subFrameRight
                    )
                )
            CollageLayout.TB1, CollageLayout.TB2 -> mirrorSubFrames = FrameRes(
                listSubFrame = mutableListOf(
                    subFrameUp,
                    subFrameDown
                )
            )
        }
        return mirrorSubFrames
    }

    /**
     * Both flips are computed up front, even for NONE and LR3, which use neither. If bitmapManager
     * is null, each flip falls back to the original, so LR1 then shows the same image twice. A
     * value with no branch gives an empty list.
     */
    fun splitBitmaps(mirrorType: CollageLayout, bitmap: Bitmap): List<Bitmap> {
        val bitmapV = bitmapManager?.transformBitmap(bitmap, TransformType.VERTICAL) ?: bitmap
        val bitmapH = bitmapManager?.transformBitmap(bitmap, TransformType.HORIZON) ?: bitmap
        val list = arrayListOf<Bitmap>()

        when (mirrorType) {
            CollageLayout.NONE -> list.add(bitmap)
            CollageLayout.LR1 -> { // trai ngược phải
                list.add(bitmap)
                list.add(bitmapH)
            }
            CollageLayout.LR2 -> { // phải ngược trai
                list.add(bitmapH)
                list.add(bitmap)
            }
            CollageLayout.LR3 -> { // trái phải
                list.add(bitmap)
                list.add(bitmap)
            }
            CollageLayout.LR4 -> {
                // LR4 pairs the original with the vertical flip rather than the horizontal one.
                list.add(bitmap)
                list.add(bitmapV)
            }
            CollageLayout.TB1 -> { // trên ngược dưới
                list.add(bitmap)
                list.add(bitmapV)
            }
            CollageLayout.TB2 -> {
                list.add(bitmapV)
                list.add(bitmap)
            }
        }
        return list
    }

    @SuppressLint("ClickableViewAccessibility")
    fun applyModel(mirrorModel: MirrorOption,bitmapManager: BitmapManager) {
        // splitBitmaps reads this manager, so applyModel must run before onImageBound for the
        // flips to take effect.
        this.bitmapManager = bitmapManager
        val frameRes = createFrames(mirrorModel.mirrorType)
        if (frameRes.listSubFrame != null) {
            val viewGroup: ViewGroup? = findViewById<TemplateMirrorView>(ViewIds.cl_mirror)
            // Clears the slots bound to the container earlier before binding the new ones.
            viewGroup?.removeAllViews()
            // The range 0..size includes size itself; the check below skips that last index.
            for (i in 0..(frameRes.listSubFrame?.size ?: 0)) {
                if (i < frameRes.listSubFrame?.size ?: 0) {
                    // Each call creates new views, and the slot views from the previous model are
                    // dropped.
                    val mirrorImageView =  MirrorImageView(mContext)

                    // Both the tag and index carry the frame position, matching the order of
                    // frames in listSubFrame.
                    mirrorImageView.tag = i
                    // Only indices below the frame count are replaced, so slotViews keeps its two
                    // entries.
                    slotViews[i] = mirrorImageView
                    slotViews[i].index = i
                    //set touch listen for mirror
                    mirrorImageView.onImageTouchListener = MirrorTouchListener()
                    mirrorImageView.scaleType = ImageView.ScaleType.MATRIX
                }
            }
            // The screen type is set before bindFrames, and every call looks up the container
            // again by id.
            findViewById<TemplateMirrorView>(ViewIds.cl_mirror)?.changeScreenType(ScreenType.EDITPHOTO)
            // In NONE mode only one frame exists while slotViews still holds two entries, so slot
            // 1 keeps its earlier view.
            findViewById<TemplateMirrorView>(ViewIds.cl_mirror)?.bindFrames(getContext(),frameRes.listSubFrame ?: arrayListOf(), slotViews, mirrorModel)
            findViewById<TemplateMirrorView>(ViewIds.cl_mirror)?.selectFrameListener = { }

        }
    }

    /**
     * Setting this back to true lets the next NONE bind measure and store the full size again.
     */
    fun setFirstTime(firstTime: Boolean) {
        this.firstTime = firstTime
    }

    fun isFirstTime(): Boolean {
        return firstTime
    }

    /**
     * Both touch callbacks are empty, so touch events reported by index have no effect here.
     */
    inner class MirrorTouchListener : ImageViewTouch.OnImageTouchListener {
        override fun onTouchDown(index: Int) {
        }

        override fun onTouchUp(index: Int) {
        }

    }
}
