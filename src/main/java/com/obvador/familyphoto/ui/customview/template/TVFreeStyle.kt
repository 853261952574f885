/*
 * Lays out a free-style photo editor view that reserves fifteen image-sticker slots and builds a
 * default text style when it is created. Selection methods record the current sticker and push a
 * matching sticker state to the activity's FreeStyleViewModel. Image effects run as a coroutine on
 * the activity's lifecycle scope. collectBitmaps reads each source bitmap from bitmapManager and
 * applies its stored model off the main thread, and the results then go back on the main thread to
 * FreeStyleListener. A companion field holds the last source bitmap for all instances.
 */
package com.obvador.familyphoto.ui.customview.template

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.obvador.familyphoto.AdCounter
import com.obvador.familyphoto.R
import com.obvador.familyphoto.base.BaseStatefulActivity
import com.obvador.familyphoto.base.PhotoEditViewModel
import com.obvador.familyphoto.base.listener.TextCallback
import com.obvador.familyphoto.data.model.TextItem
import com.obvador.familyphoto.data.model.brush.EffectType
import com.obvador.familyphoto.data.model.`object`.model.CacheImageModel
import com.obvador.familyphoto.ui.customview.StickerViewEdit
import com.obvador.familyphoto.ui.customview.template.sticker.AdjustmentStickerView
import com.obvador.familyphoto.ui.customview.template.stickerhost.BitmapEffect
import com.obvador.familyphoto.ui.screen.frame.listener.view.EditorListener
import com.obvador.familyphoto.ui.screen.freestyle.FreeStyleActivity
import com.obvador.familyphoto.ui.screen.freestyle.FreeStyleViewModel
import com.obvador.familyphoto.ui.screen.freestyle.FreestyleDefault
import com.obvador.familyphoto.ui.screen.freestyle.FreestyleIndexed
import com.obvador.familyphoto.utils.DisplayUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lib.toast.util.ToastUtils
import java.util.Random

open class TVFreeStyle : BaseTemplateView {


    var screenscale = 0f
    var screenHeight = 0
    var containerWidth = 0f
    var containerHeight = 0f
    var originalHeight = 0f
    var imagecount = 0
    var screenWidth = 0
    var isFirst = true
    var oldHeight = 0f
    var oldWidth = 0f

    lateinit var textItem: TextItem
    /**
     * Filled in initView with imagecount nulls, so every slot index exists before any sticker is
     * created.
     */
    lateinit var listStickerView: MutableList<AdjustmentStickerView?>
    lateinit var mContext: Context
    var oldScale = 0f
    /**
     * Assigned only by the two-argument constructor, the one Android uses when inflating from XML;
     * viewModel, deleteStickerAt and both apply methods read it.
     */
    lateinit var tlActivity: BaseStatefulActivity<*, *>

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // imagecount has to be set before initView, because initView sizes listStickerView from
        // it.
        imagecount = 15
        mContext = context
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        tlActivity = context as BaseStatefulActivity<*, *>
        imagecount = 15
        mContext = context
        initView()
    }

    constructor(context: Context) : super(context) {
        imagecount = 15
        mContext = context
        initView()
    }

    private fun initView() {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.freestyle_view_template, this, true)
        val textItem = TextItem()
        textItem.text = ""
        textItem.textSize = 30f
        textItem.font = "fonts/${AdCounter.fonts[0]}"
        textItem.color = 0
        textItem.colorSeekbar = 0
        textItem.colorShadow = 0X00000000
        textItem.colorShadowSeekbar = 0

        this.textItem = textItem
        listStickerView = ArrayList()
        for (index in 0 until imagecount)
            listStickerView.add(null)
        screenWidth = DisplayUtils.getScreenWidth(mContext)
        screenHeight = DisplayUtils.getScreenHeight(mContext)
        // In landscape the sticker container becomes a square whose side is the screen height; for
        // example, a 2400x1080 screen gives 1080x1080, with the container sizes recorded and a
        // scale of one. In portrait the layout's own sizes are kept.
        if (screenWidth > screenHeight) {
            with(this.stickerView.layoutParams as FrameLayout.LayoutParams) {
                width = screenHeight
                height = width
                containerWidth = width.toFloat()
                containerHeight = height.toFloat()
                screenscale = 1.0f
            }
        }
    }

    /**
     * Set by selectStickerEditAt; when all is false, collectBitmaps visits only this sticker.
     */
    var indexCurrent = 0
    fun selectStickerEdit(stickerViewEdit: StickerViewEdit) {
        setCurrentEdit(stickerViewEdit)
        (viewModel as FreeStyleViewModel).setStickerState(FreestyleDefault())
    }

    fun selectStickerEditAt(index: Int, stickerViewEdit: StickerViewEdit) {
        indexCurrent = index
        setCurrentEdit(stickerViewEdit)
        (viewModel as FreeStyleViewModel).setStickerState(FreestyleIndexed(index))
    }

    private fun removeStickerEdit(activity: FreeStyleActivity, view: TVFreeStyle, stickerViewEdit: StickerViewEdit) {
        activity.hideNavigateView()
        view.removeView(stickerViewEdit)
    }

    /**
     * Deletes only while another edited photo would remain. With countEdited 2 the test is 1 > 0,
     * so the model at index is cleared and the view removal is posted to the UI thread; with 1 the
     * test is 0 > 0 and a toast is shown instead.
     */
    fun deleteStickerAt(index: Int, stickerViewEdit: StickerViewEdit) {
        if ((viewModel as FreeStyleViewModel).bitmapManager.countEdited() - 1 > 0) {
            bitmapManager.clearModel(index)
            (tlActivity as FreeStyleActivity).runOnUiThread { removeStickerEdit(tlActivity as FreeStyleActivity, this, stickerViewEdit) }
        } else
            ToastUtils.makeText(mContext, resources.getString(R.string.noti_min_photo), Toast.LENGTH_SHORT)
                .show()
    }

    /**
     * Resolved on first access, so tlActivity must already hold a FreeStyleActivity at that point.
     */
    val viewModel: PhotoEditViewModel by lazy {
        (tlActivity as FreeStyleActivity).getViewModel()
    }

    /** Receives TextFragment's rendered text: a new text sticker, or the selected one replaced. */
    val textCallback: TextCallback by lazy {
        createBitmapCallback()
    }

    /**
     * Built lazily around this view; applyBitmapsToStickers casts it back to FreeStyleListener.
     */
    val callback: EditorListener by lazy {
        FreeStyleListener(this)
    }

    /**
     * Both bounds are inclusive: randomInt(1, 3) calls nextInt(3), which gives 0 to 2, and then
     * adds 1 to give 1 to 3.
     */
    open fun randomInt(min: Int, max: Int): Int {
        return Random().nextInt(max - min + 1) + min
    }

    override val templateView: BaseTemplateView
        get() = this

    /**
     * Looked up with findViewById on every access rather than cached.
     */
    override val stickerView: FrameLayout
        get() = findViewById(R.id.fl_sticker_normal)

    override val styleView: FrameLayout
        get() = TODO("Not yet implemented")

    companion object {
        // Lives in the companion, so one value is shared by every TVFreeStyle instance and stays
        // set until it is replaced.
        private var sharedBitmap: Bitmap? = null

        fun getSharedOverlayBitmap(): Bitmap? = sharedBitmap

        fun setSharedOverlayBitmap(bitmap: Bitmap?) {
            sharedBitmap = bitmap
        }
    }

    /**
     * Returns one entry per visited sticker, in sticker order. When all is true, entry i belongs
     * to sticker i. When all is false, only indexCurrent is visited, so five stickers with
     * indexCurrent 2 give a one-entry list. A missing source bitmap or a missing model adds null,
     * which keeps the positions aligned.
     */
    fun collectBitmaps(
        all: Boolean,
        cacheImageModel: CacheImageModel,
        editorType: EffectType
    ): MutableList<Bitmap?> = mutableListOf<Bitmap?>().apply {
        val stickers = bitmapManager.getBitmaps()
        stickers.forEachIndexed { index, _ ->
            if (!all && index != indexCurrent) return@forEachIndexed
            val bitmap = stickers[index] ?: run {
                add(null)
                return@forEachIndexed
            }

            // Shared for onRelease only; the effect below reads this call's own bitmap, as other
            // jobs may overwrite the shared one meanwhile.
            sharedBitmap = bitmap
            var curImageView: Bitmap? = null
            val imageModel = bitmapManager.getModelAt(all, index)

            if (imageModel != null) {
                curImageView = bitmapManager.applyModel(imageModel, bitmap)
            }

            add(curImageView)

        }
    }

        /**
         * Collects on Dispatchers.Default to keep the bitmap work off the main thread, then
         * applies the results on Main. stopPreparing runs even when no bitmaps come back. The job
         * belongs to the activity's lifecycle scope and is cancelled with it.
         */
        fun applyAdjust(all: Boolean = true) {
            tlActivity.lifecycleScope.launch {
                val bitmaps = withContext(Dispatchers.Default) { collectBitmaps(all, viewModel.config, EffectType.ADJUST) }
                withContext(Dispatchers.Main) {
                    if (bitmaps.isNotEmpty()) {
                        applyBitmapsToStickers(bitmaps, all, BitmapEffect.ADJUST)
                    }
                    viewModel.stopPreparing()
                }
            }
        }


        /**
         * Follows the same flow as applyAdjust but with the blend effect, so stopPreparing
         * likewise always runs on Main.
         */
        fun applyBlend(all: Boolean = true) {
            tlActivity.lifecycleScope.launch {
                val bitmaps = withContext(Dispatchers.Default){ collectBitmaps(all, viewModel.config, EffectType.BLEND)}
                withContext(Dispatchers.Main){
                    if (bitmaps.isNotEmpty()) {
                        applyBitmapsToStickers(
                            bitmaps = bitmaps,
                            all = all,
                            effect = BitmapEffect.BLEND
                        )
                    }
                    viewModel.stopPreparing()
                }
            }
        }

        private fun applyBitmapsToStickers(
            bitmaps: List<Bitmap?>,
            all: Boolean,
            effect: BitmapEffect
        ) {
            // With a single sticker only the current one was collected; the top-level listener
            // hands bitmap i to sticker i for all, else to the current sticker, then redraws.
            (callback as FreeStyleListener).applyBitmapsToStickers(bitmaps.toMutableList(), all, effect)
        }
}
