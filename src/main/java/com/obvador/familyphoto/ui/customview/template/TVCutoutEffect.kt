/*
 * Shows a cutout photo with filter and blend effects, driven through the TemplateMenuListener that
 * callback exposes. A preview arrives through onPreviewReady, is stored in bitmapManager at index
 * 0 and shown in the main touch image view. Each later filter or blend update writes its item into
 * the view model's config, and loadEffectBitmaps then builds a one-entry bitmap list off the main
 * thread from that stored preview or from the blend resource. Back on the main thread, a filter
 * result replaces the main image and a BORDER blend fills the background view. Other blends go
 * into one reusable StickerViewEdit inside the sticker frame, with an alpha that follows the blend
 * progress.
 */
package com.obvador.familyphoto.ui.customview.template

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.RelativeLayout
import app.bitmap.util.BitmapUtils
import com.obvador.familyphoto.R
import com.obvador.familyphoto.ViewIds
import com.obvador.familyphoto.base.BaseStatefulActivity
import com.obvador.familyphoto.data.model.brush.EffectType
import com.obvador.familyphoto.data.model.`object`.model.CacheImageModel
import com.obvador.familyphoto.ui.customview.EditableImageView
import com.obvador.familyphoto.ui.customview.IgnoreRecycleImageView
import com.obvador.familyphoto.ui.customview.StickerViewEdit
import com.obvador.familyphoto.ui.customview.template.stickerhost.BitmapEffect
import com.obvador.familyphoto.ui.screen.cutout.effect.CutoutEffectViewModel
import com.obvador.familyphoto.ui.screen.cutout.effect.EmptyEffect
import com.obvador.familyphoto.ui.screen.frame.listener.view.TemplateMenuListener
import com.obvador.familyphoto.ui.screen.multiselector.ScreenType
import com.library.photo.frame.customview.imagezoom.ImageViewTouch
import com.library.photo.frame.customview.imagezoom.TransformType
import com.library.photo.frame.filter.BlendItem
import com.library.photo.frame.filter.BlendType
import com.library.photo.frame.filter.FilterItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

 class TVCutoutEffect: BaseTemplateView {
     /**
      * Among the three constructors only the two-argument one assigns this, and viewModel reads
      * it, so effects need a BaseStatefulActivity context.
      */
     lateinit var tlActivity: BaseStatefulActivity<*, *>
     var mContext: Context
    /**
     * One lazily created listener instance; as an inner class it reaches viewModel, bitmapManager
     * and the views of this template.
     */
    val callback: TemplateMenuListener by lazy { EffectCallback() }
    private inner class EffectCallback : TemplateMenuListener {

        override fun onLockChanged(isLocked: Boolean) {

        }


        override fun onFilterUpdated(shouldKeepState: Boolean, filterItem: FilterItem) {
            // The item is stored in the config before the job starts because loadEffectBitmaps
            // reads it from there, not from the argument.
            viewModel.config.filter = filterItem
            viewModel.launchSafely {
                // Bitmap work runs on the Default dispatcher, and views are touched only after
                // switching back to Main.
                val bitmaps = withContext(Dispatchers.Default) {
                    loadEffectBitmaps(viewModel.config, EffectType.FILTER)
                }
                withContext(Dispatchers.Main) {
                    if (bitmaps.isNotEmpty()) {
                        onFilterBitmapsReady(bitmaps, shouldKeepState, BitmapEffect.FILTER)
                        viewModel.stopPreparing()
                    }
                }
            }
        }

        override fun onZoomUpdated(zoom: Float, tranformType: TransformType) {

        }


        override fun onPreviewReady(bitmap: Bitmap?) {
            bitmap?.let {
                // Effects are recomputed from this stored preview rather than from the image
                // currently shown, so a second filter replaces the first instead of stacking on
                // it. A null preview leaves the stored one as it was.
                bitmapManager.setBitmapAt(
                    it,
                    0,
                    ScreenType.FRAME
                )
            }
            findViewById<ImageViewTouchFrame>(ViewIds.iv_main_effect).setImageBitmap(bitmap)
            // Each preview installs a fresh listener; lifting a finger on the main image deselects
            // the cutout sticker.
            findViewById<ImageViewTouchFrame>(ViewIds.iv_main_effect).onImageTouchListener = object : ImageViewTouch.OnImageTouchListener {
                override fun onTouchDown(value: Int) {
                }

                override fun onTouchUp(value: Int) {
                    clearCurrentEdit()
                }

            }
        }


        override fun onBlendUpdated(shouldKeepState: Boolean, blendItem: BlendItem?) {
            // Kept in the config so loadEffectBitmaps can read its blendRes.
            viewModel.config.cutoutEffect = blendItem
            viewModel.launchSafely {
                val bitmaps = withContext(Dispatchers.Default) {
                    loadEffectBitmaps(viewModel.config, EffectType.BLEND)
                }
                withContext(Dispatchers.Main) {
                    if (bitmaps.isNotEmpty()) {

                        if (blendItem != null) {
                            when (blendItem.blendType) {
                                BlendType.BORDER -> {
                                    // Border blends become the background image instead of an
                                    // overlay sticker.
                                    findViewById<IgnoreRecycleImageView>(ViewIds.img_bg).setImageBitmap(
                                        bitmaps[0]
                                    )
                                }

                                null -> {}

                                else -> {
                                    val addedBitmap = bitmaps[0]

                                    // The entry is null when the blend resource failed to load;
                                    // the overlay is then left unchanged, but preparing still
                                    // stops below.
                                    if (addedBitmap != null) {
                                        // Falls back to a height of 0 when the sticker frame is
                                        // not in the layout.
                                        stickerViewEdit.setHeight(stickerView?.height?.toFloat() ?: 0f)
                                        stickerViewEdit.isCutout = true
                                        // Maps progress from 0..100 to a view alpha of 0..1, e.g.
                                        // progress 50 gives 0.5.
                                        stickerViewEdit.alpha =
                                            blendItem.progress /100.0f
                                        // Reuse the sticker if it is already attached, otherwise add it
                                        if (stickerView?.let { it.indexOfChild(stickerViewEdit) != -1 } == true) {
                                            stickerViewEdit.setBitmapForCutoutEffect(addedBitmap)
                                        } else {
                                            // First use, or use after onFilterReady emptied the
                                            // frame: the sticker is filled and attached with
                                            // match-parent params, so the next blend update takes
                                            // the reuse branch above.
                                            stickerViewEdit.addBitmap(
                                                addedBitmap,
                                                ScreenType.CUTOUTEFFECT
                                            )
                                            stickerView?.addView(stickerViewEdit, lp)
                                        }
                                    }
                                }
                            }
                        }

                        viewModel.stopPreparing()
                    }
                }
            }

        }

        override fun onFilterReady(blendType: BlendType) {
            when (blendType) {
                BlendType.BORDER -> {
                    // Clearing a border blend only empties the background view.
                    findViewById<IgnoreRecycleImageView>(ViewIds.img_bg).setImageBitmap(null)
                }

                else -> {
                    // This also detaches stickerViewEdit, which is why onBlendUpdated checks
                    // whether it is still a child.
                    stickerView?.removeAllViews()
                }
            }
        }
        override fun onDeselect() {
            clearCurrentEdit()
        }

        override fun onLayerUpdated(
            shouldKeepState: Boolean,
            editorType: EffectType
        ) {

        }

        fun onFilterBitmapsReady(listBitmap: List<Bitmap?>, shouldKeepState: Boolean, bitmapEffect: BitmapEffect?) {

            // Only the first entry is shown, keeping the current zoom state of the image view.
            findViewById<ImageViewTouchFrame>(ViewIds.iv_main_effect).setImageBitmapKeepstate(listBitmap[0])
        }
    }
    constructor(context: Context) : super(context) {
        mContext = context
        inflateLayout()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Throws ClassCastException unless the view is inflated in a BaseStatefulActivity.
        tlActivity = context as BaseStatefulActivity<*, *>
        mContext = context
        inflateLayout()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        mContext = context

        inflateLayout()
    }

    /**
     * Created during property initialisation, after the super constructor but before the layout is
     * inflated in the constructor body.
     */
    var stickerViewEdit= StickerViewEdit(context)
    lateinit var lp: RelativeLayout.LayoutParams
    /**
     * Lazy because tlActivity is assigned in a constructor body, which runs after this initialiser
     * and the init block.
     */
    val viewModel by lazy {
        tlActivity.getViewModel()
    }

    init {
        try {
            // -1 is MATCH_PARENT in both directions, so the sticker covers the whole frame.
            lp = RelativeLayout.LayoutParams(
                -1,
                -1
            )
            // Marks the sticker as the current edit before it is attached to any parent.
            setCurrentEdit(stickerViewEdit)
            stickerViewEdit.operationListener = object : EditableImageView.ImageEditListener {
                override fun onRemove(view: EditableImageView?) {

                }

                override fun onEdit(view: EditableImageView?) {
                }

                override fun onUpdate(view: EditableImageView?) {


                    // Any change to the sticker selects it again as the current edit.
                    setCurrentEdit(stickerViewEdit)
                }

                override fun onCancel() {
                    // Cancelling detaches the sticker and resets the view model's cutout to an
                    // empty effect, so a later blend update re-adds it through addBitmap.
                    stickerView?.removeView(stickerViewEdit)
                    (viewModel as CutoutEffectViewModel).setCutout(EmptyEffect())
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    private fun inflateLayout() {
        val layoutInflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Attaches the inflated layout directly to this view, which the findViewById lookups
        // depend on.
        layoutInflater.inflate(R.layout.cutout_effect_view_template, this, true)
    }

    override val templateView: BaseTemplateView get() = this

    /**
     * Looked up on each access; this is null until inflateLayout has run.
     */
    override val stickerView: FrameLayout? get() = findViewById(ViewIds.imgvwlayout)


    override val styleView: FrameLayout get() = TODO("Not yet implemented")

    suspend fun loadEffectBitmaps(
        cacheImageModel: CacheImageModel,
        editorType: EffectType
    ): List<Bitmap?> {
        val resultBitmap = mutableListOf<Bitmap?>()


        // Reads the preview that onPreviewReady stored at index 0, so a preview must be stored
        // before any effect is loaded. Locals hold this call's bitmaps, as another effect job may
        // overwrite the shared fields meanwhile.
        val overlay = bitmapManager.getBitmaps()[0]
        sharedOverlayBitmap = overlay
        // Null so that an editor type with no branch below yields a null entry instead of the
        // previous result.
        var background: Bitmap? = null
        // Each branch yields one bitmap, so the returned list always holds exactly one entry,
        // possibly null.
        when (editorType) {
            EffectType.FILTER -> {
                // Throws NullPointerException if the config has no filter; onFilterUpdated assigns
                // one just before calling.
                background =
                    bitmapManager.applyFilter(cacheImageModel.filter!!, overlay)
            }

            EffectType.BLEND -> {
                // Falls back to 0 when no blend item is set.
                val cutoutEffectRes = cacheImageModel.cutoutEffect?.blendRes ?: 0
                background =
                    context.renderBlend(
                        cutoutEffectRes,
                        1080
                    )
            }


            EffectType.ADJUST -> {

                // Receives the whole cache model rather than a single item.
                background =
                    bitmapManager.applyModel(cacheImageModel, overlay)

            }

            else -> {}
        }
        sharedBackgroundBitmap = background
        resultBitmap.add(background)
        return resultBitmap
    }

    // Loads the blend resource as a bitmap and resumes on the UI thread, with null when it fails
    suspend fun Context.renderBlend(backgroundItem: Int, size: Int): Bitmap? {
        // The receiver must be an Activity for the cast below to succeed.
        return suspendCoroutine { continuation ->
            BitmapUtils.loadBitmapById(
                this,
                backgroundItem,
                0,
                object : BitmapUtils.BitmapLoadListener {
                    // After resume, the suspended caller continues on its own dispatcher, not on
                    // the UI thread used here.
                    override fun onBitmapLoaded(bitmap: Bitmap) {
                        (this@renderBlend as Activity).runOnUiThread {
                            continuation.resume(bitmap)
                        }
                    }

                    override fun onLoadFailed() {
                        (this@renderBlend as Activity).runOnUiThread {
                            continuation.resume(null)
                        }
                    }
                }
            )
        }
    }

}
