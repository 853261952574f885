/*
 * Hosts a cutout photo template: it inflates its own layout and exposes a CanvasMenuListener,
 * TemplateCallbackImpl, that editing screens call to push bitmaps into the view. Composed or
 * previewed cutouts become sticker views, original or saved images go into the background
 * ImageView, and blurred bitmaps or background picks go through the base class's background
 * helpers. numberFace is the shared counter that these callbacks and sticker deletion adjust and
 * getCurrentIndex reports. onRelease clears static bitmaps held on BaseTemplateView, so it touches
 * state shared by every template view, not just this one.
 */
package com.obvador.familyphoto.ui.customview.template

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import com.obvador.familyphoto.R
import com.obvador.familyphoto.ViewIds
import com.obvador.familyphoto.base.BaseStatefulActivity
import com.obvador.familyphoto.base.PhotoEditViewModel
import com.obvador.familyphoto.image.cutout.CutoutType
import com.obvador.familyphoto.ui.customview.IgnoreRecycleImageView
import com.obvador.familyphoto.ui.customview.StickerViewEdit
import com.obvador.familyphoto.ui.screen.frame.listener.view.CanvasMenuListener
import com.obvador.familyphoto.ui.screen.multiselector.ScreenType
import com.obvador.familyphoto.data.model.brush.EffectType
import com.library.photo.frame.customview.imagezoom.TransformType
import com.library.photo.frame.filter.BlendItem
import com.library.photo.frame.filter.FilterItem
import com.library.photo.frame.collage.model.BackgroundResource
import com.library.photo.frame.collage.model.EmptyImageSource
import com.library.photo.frame.collage.model.ImageSourceItem
import com.library.photo.frame.collage.model.ImageSticker
import com.library.photo.frame.effect.blur.BlurProcessor
import kotlin.math.min

class TVCutout : BaseTemplateView {
    /**
     * Cutout counter: initView sets 0, CUT_INSIDE sets 1, each onPreview adds 1 and each deletion
     * subtracts 1, so CUT_INSIDE then two previews gives 3, and one deletion leaves 2.
     */
    var numberFace = 0
    /**
     * Must be assigned before viewModel is first read or any sticker is created; the constructor
     * taking attrs assigns it by casting the context.
     */
    lateinit var tlActivity: BaseStatefulActivity<*, *>
    override val templateView: BaseTemplateView
        get() = this
    override val stickerView: FrameLayout?
        get() = findViewById(ViewIds.fv_sticker)

    override val styleView: FrameLayout?
        get() = findViewById(ViewIds.fv_sticker_style)

    /**
     * Resolved on first access only, so reading it while tlActivity is unassigned throws
     * UninitializedPropertyAccessException.
     */
    val viewModel: PhotoEditViewModel by lazy { tlActivity.getViewModel() }
    /**
     * Created once on first access and reused, so every caller talks to the same listener bound to
     * this view.
     */
    val callback: CanvasMenuListener by lazy {
        TemplateCallbackImpl(this)
    }
    var mContext: Context

    constructor(context: Context) : super(context) {
        mContext = context
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        tlActivity = context as BaseStatefulActivity<*, *>
        mContext = context
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        mContext = context
        initView()
    }

    /**
     * Inflating with attachToRoot true adds the layout's children to this view, which is what lets
     * the findViewById lookups for the sticker, style and background views resolve.
     */
    private fun initView() {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.cutout_view_template, this, true)
        numberFace = 0
    }

    private class TemplateCallbackImpl(private val cutout: TVCutout) : CanvasMenuListener {
        override fun getCurrentIndex(): Int = cutout.numberFace

        /**
         * The shared bitmaps are nulled after recycling so no view draws a recycled bitmap; this
         * also empties the frame container and the bitmap manager.
         */
        override fun onRelease() {
            BaseTemplateView.sharedOverlayBitmap?.recycle()
            BaseTemplateView.sharedOverlayBitmap = null
            BaseTemplateView.sharedBackgroundBitmap?.recycle()
            BaseTemplateView.sharedBackgroundBitmap = null
            cutout.bitmapManager.clearAll()
            cutout.clFrame?.removeAllViews()
        }

        /**
         * Used only by the delayed CUT_INSIDE path; unlike onPreview it leaves numberFace
         * unchanged.
         */
        private fun showCutoutView(bitmap: Bitmap?, tlCutout: TVCutout) {
            bitmap?.apply {
                val sticker = tlCutout.createStickerByScreenType(
                    tlCutout.tlActivity,
                    this, tlCutout::setCurrentEdit,
                    tlCutout::onDeleteSticker,
                    ScreenType.CUTOUT
                )
                sticker?.bringToFront()
            }
        }

        override fun onLockChanged(isLock: Boolean) {
            TODO("Not yet implemented")
        }

        /**
         * CUT_INSIDE resets the count to 1, shows the original as background and adds the cutout
         * sticker 200 ms later through stickerView's post queue, so no sticker appears if
         * stickerView is null. CUT_LOCAL and CUT_OUTSIDE only replace the background, and other
         * types do nothing.
         */
        override fun onComposed(bitmap: Bitmap?, cutoutType: CutoutType, originBitmap: Bitmap?) {
            when (cutoutType) {
                CutoutType.CUT_INSIDE -> {
                    cutout.numberFace = 1
                    originBitmap?.apply {
                        val bgView = cutout.findViewById<ImageView>(ViewIds.iv_background)
                        bgView.setImageBitmap(this)
                    }
                    cutout.stickerView?.postDelayed(
                        {
                            showCutoutView(bitmap, cutout)
                        }, 200
                    )
                }
                CutoutType.CUT_LOCAL,
                CutoutType.CUT_OUTSIDE -> {
                    originBitmap?.apply {
                        val bgView = cutout.findViewById<ImageView>(ViewIds.iv_background)
                        bgView.setImageBitmap(this)
                    }
                }
                else -> {
                }
            }
        }

        override fun onBlendUpdated(isUpdate: Boolean, item: BlendItem?) {
            TODO("Not yet implemented")
        }

        override fun onFilterUpdated(isUpdate: Boolean, filterItem: FilterItem) {
            TODO("Not yet implemented")
        }

        override fun onPreview(bitmap: Bitmap?) {
            // Incremented before the null check, so a null bitmap still raises the count without
            // adding a sticker.
            cutout.numberFace++
            bitmap?.apply {
                val sticker = cutout.createStickerByScreenType(
                    cutout.tlActivity,
                    this, cutout::setCurrentEdit,
                    cutout::onDeleteSticker,
                    ScreenType.CUTOUT
                )
                sticker?.bringToFront()
            }

        }

        /**
         * The saved result replaces the background image; no sticker or counter changes.
         */
        override fun onSaved(bitmap: Bitmap?) {
            bitmap?.apply {
                val bgView = cutout.findViewById<ImageView>(ViewIds.iv_background)
                bgView.setImageBitmap(this)
            }
        }

        override fun onReset() {
            cutout.clearCurrentEdit()
        }

        override fun onZoomUpdated(zoom: Float, tranformType: TransformType) {
            TODO("Not yet implemented")
        }

        override fun onBitmapReady(bitmap: Bitmap, blurAmount: Int) {
            var blurAmount = blurAmount
            // Maps 0 to 1 and caps at 25, so 0 gives radius 1, 10 stays 10 and 40 becomes 25.
            blurAmount = if (blurAmount == 0) 1 else min(25, blurAmount)
            //Blur nền
            val blur: BlurProcessor = BlurProcessor.create(cutout.context)
            blur.setMaxSize(800f)
            blur.setRadius(blurAmount)
            val blurredBitmap = blur.blur(bitmap)
            val imgBg = cutout.findViewById<IgnoreRecycleImageView>(
                ViewIds.img_bg
            )
            cutout.setBackgroundImage(
                blurredBitmap,
                false, imgBg
            )
        }


        /**
         * Adds a CUTOUTSTYLE sticker without touching numberFace or bringing it to the front.
         */
        override fun onCanvasReady(bitmap: Bitmap) {
            cutout.createStickerByScreenType(
                cutout.tlActivity,
                bitmap, cutout::setCurrentEdit,
                cutout::onDeleteSticker,
                ScreenType.CUTOUTSTYLE
            )
        }

        override fun onLayerUpdated(isUpdate: Boolean, editorType: EffectType) {
            TODO("Not yet implemented")
        }

        /**
         * A null pick becomes a white EmptyImageSource and sets the view model's enabled flag to
         * true, while any non-null pick sets it to false.
         */
        override fun onResult(item: BackgroundResource?) {
            var item = item
            if (item == null) {
                item = EmptyImageSource()
                item.setColor(Color.WHITE)
                cutout.viewModel.enabled.setValue(true)
            } else {
                cutout.viewModel.enabled.setValue(false)
                when (item) {
                    is EmptyImageSource -> {}
                    is ImageSticker -> {
                        // Copies the picked sticker into a new ImageSticker: the source is carried
                        // over only for ASSERT or CACHE and the type only for TITLE or SCALE, so
                        // other values are left unset on the copy.
                        val imageItem = ImageSticker()
                        imageItem.setContext(cutout.tlActivity)
                        imageItem.setImageName(item.getImageName())
                        if (item.getImageSource() === BackgroundResource.Source.ASSERT) imageItem.setImageSource(
                            BackgroundResource.Source.ASSERT
                        ) else if (item.getImageSource() === BackgroundResource.Source.CACHE) imageItem.setImageSource(
                            BackgroundResource.Source.CACHE
                        )
                        if (item.getType() === ImageSourceItem.Type.TITLE) imageItem.setType(
                            ImageSourceItem.Type.TITLE
                        ) else if (item.getType() === ImageSourceItem.Type.SCALE) imageItem.setType(
                            ImageSourceItem.Type.SCALE
                        )
                        cutout.applyBackground(1, imageItem)
                    }
                }
            }
            // Reached both for a null pick, now a white EmptyImageSource, and for an
            // EmptyImageSource passed in, so both paths paint a plain colour background.
            if (item is EmptyImageSource) cutout.setBackgroundColorView(item)
        }
    }

    /**
     * Passed as the delete callback for every sticker this view creates, including CUTOUTSTYLE
     * ones from onCanvasReady, and subtracts one whichever sticker was removed.
     */
    fun onDeleteSticker(stickerViewEdit: StickerViewEdit) {
        numberFace--
    }
}
