/*
 * Implements the editor callbacks for the freestyle layout by acting on the TVFreeStyle it is
 * given, through that view's sticker slots (listStickerView), its current slot index
 * (indexCurrent), its bitmapManager and its viewModel config. Blend and filter changes store the
 * chosen item in the config, render slot bitmaps through bitmapManager inside
 * viewModel.launchSafely, write the results back to the manager and push them to the slot stickers
 * via applyBitmapsToStickers. A filter stored in the config also makes later photo swaps re-render
 * with blend and filter. Ratio changes resize the view's frame layout params and shift each
 * StickerViewEdit child's translation in proportion to the old size. onRelease empties the shared
 * overlay bitmaps and the slot list, and onLayoutChanged fills slots again by index.
 */
package com.obvador.familyphoto.ui.customview.template

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.RectF
import android.view.Gravity
import android.widget.FrameLayout
import com.obvador.familyphoto.ViewIds
import com.obvador.familyphoto.base.BaseActivity
import com.obvador.familyphoto.data.model.TextItem
import com.obvador.familyphoto.data.model.brush.EffectType
import com.obvador.familyphoto.data.model.`object`.model.CacheImageModel
import com.obvador.familyphoto.data.model.`object`.model.MatrixModel
import com.obvador.familyphoto.data.model.`object`.model.RatioType
import com.obvador.familyphoto.ui.customview.IgnoreRecycleImageView
import com.obvador.familyphoto.ui.customview.StickerViewEdit
import com.obvador.familyphoto.ui.customview.template.range.AdjustableView
import com.obvador.familyphoto.ui.customview.template.sticker.AdjustmentStickerView
import com.obvador.familyphoto.ui.customview.template.stickerhost.BitmapEffect
import com.obvador.familyphoto.ui.screen.frame.LoadingFrameState
import com.obvador.familyphoto.ui.screen.frame.listener.view.EditorListener
import com.obvador.familyphoto.ui.screen.multiselector.ScreenType
import com.obvador.familyphoto.ui.screen.font.TextFragment
import com.obvador.familyphoto.utils.DisplayUtils
import com.obvador.familyphoto.utils.dispatchState
import com.library.photo.frame.customview.imagezoom.TransformType
import com.library.photo.frame.filter.BlendItem
import com.library.photo.frame.filter.FilterItem
import com.library.photo.frame.collage.model.BackgroundResource
import com.library.photo.frame.collage.model.ColorResourceList
import com.library.photo.frame.collage.model.EmptyImageSource
import com.library.photo.frame.collage.model.ImageSourceItem
import com.library.photo.frame.collage.model.ImageSticker
import com.library.photo.frame.effect.blur.BlurProcessor
import app.bitmap.util.BitmapLoader
import app.bitmap.util.BitmapUtils
import kotlin.math.roundToInt

/**
 * Keeps no state of its own; style is its only field, so every effect of these callbacks is
 * visible through that view.
 */
class FreeStyleListener(val style: TVFreeStyle) : EditorListener {

    override fun onZoomUpdated(scale: Float, tranformType: TransformType) {
        when (tranformType) {

            TransformType.VERTICAL -> {

            }

            TransformType.HORIZON -> {

            }

            else -> {

            }
        }
    }

    /**
     * Ignores create and returns the sticker in the current slot, which is null when that slot is
     * empty.
     */
    override fun getStickerProvider(create: Boolean): AdjustmentStickerView? {
        return style.listStickerView[style.indexCurrent]
    }

    override fun onLockChanged(isLock: Boolean) {
        style.viewModel.launchSafely {
            // Iterates over a copy of the slots, so index is the slot index. The current sticker is
            // skipped and keeps its handling; the others lose it while locked.
            val list = style.listStickerView.toMutableList()
            list.forEachIndexed { index, stickerView ->
                if (index != style.indexCurrent) {
                    stickerView?.setHandlingSticker(!isLock)
                }
            }
            // Runs after the loop, so the preparing state ends only once every non-current sticker
            // has been updated.
            style.viewModel.stopPreparing()
        }
    }



    /**
     * Pushes rendered bitmaps to the slot stickers, with the branch chosen by type.
     * FREESTYLECHANGEBITMAP replaces the current slot's photo and re-renders it when a filter is
     * set. Otherwise, with isForAll, list position i goes to slot i. In the remaining case each
     * non-null bitmap goes to the current slot, so with several bitmaps the last one wins. Null
     * entries are skipped in every branch.
     */
    fun applyBitmapsToStickers(listBitmap: MutableList<Bitmap?>, isForAll: Boolean, type: BitmapEffect?) {
        val iterator = listBitmap.iterator()
        if (type == BitmapEffect.FREESTYLECHANGEBITMAP) {
            while (iterator.hasNext()) {
                val bitmap = iterator.next()
                if (bitmap != null) {
                    // Without a filter the bitmap is shown as given, so a stored blend alone is
                    // not re-applied on this path.
                    if (style.viewModel.config.filter == null) {
                        style.listStickerView[style.indexCurrent]?.setBitmapChangeFreeStyle(
                            bitmap
                        )
                    } else {
                        // Blend is applied first and the filter runs on the blended output;
                        // stopPreparing is called inside this block after the sticker is set.
                        style.viewModel.launchSafely {
                            // apply blend
                            val blendBitmap = style.bitmapManager.applyModel(
                                CacheImageModel(null, bitmap, null, style.viewModel.config.blend, null, HashMap()),
                                bitmap
                            )
                            // apply filter
                            val filterBitmap = style.bitmapManager.applyFilter(
                                style.viewModel.config.filter!!,
                                blendBitmap
                            )
                            filterBitmap?.let {
                                style.listStickerView[style.indexCurrent]?.setBitmapChangeFreeStyle(
                                    it
                                )
                            }
                            style.viewModel.stopPreparing()
                        }
                    }
                }
            }
        } else if (isForAll) {
            // List position is taken as the slot index, so the list must follow slot order, as the
            // per-slot list built in applyToSlots does.
            for ((index, bitmap) in listBitmap.withIndex()) {
                if (bitmap != null) {
                    val sticker = style.listStickerView[index]
                    sticker?.setBitmap(bitmap, false)
                }
            }
        } else {
            while (iterator.hasNext()) {
                val bitmap = iterator.next()
                if (bitmap != null) {
                    val sticker = style.listStickerView[style.indexCurrent]
                    sticker?.setBitmap(bitmap, false)
                }
            }
        }

        // Invalidates the whole view once after the stickers are set, not once per sticker.
        style.invalidate()
    }

    /**
     * Only filled slots are returned, so positions in this list differ from slot indexes whenever
     * a slot is null.
     */
    override fun getTemplates(): MutableList<AdjustableView> {
        return style.listStickerView.filterNotNull().toMutableList()
    }

    /**
     * Opens a blank TextFragment whose result goes to style.textCallback; onEditText does the same
     * for an existing item.
     */
    override fun onNewText() {
        val fragment = TextFragment()
        fragment.textCallback = style.textCallback
        style.tlActivity.addFragment(
            fragment,
            TextFragment.tag,
            true,
             BaseActivity.TransitionType.NONE
        )
    }

    /**
     * Clears the bitmap manager and recycles both shared overlay bitmaps, the TVFreeStyle one and
     * the BaseTemplateView one, setting each to null so no later reader gets a recycled bitmap. It
     * then removes the template children and resets each sticker's adjustments before emptying the
     * slot list.
     */
    override fun onRelease() {
        style.bitmapManager.clearAll()
        TVFreeStyle.getSharedOverlayBitmap()?.recycle()
        TVFreeStyle.setSharedOverlayBitmap(null)
        BaseTemplateView.sharedOverlayBitmap?.recycle()
        BaseTemplateView.sharedOverlayBitmap = null
        style.templateView?.removeAllViews()
        for (stickerView: AdjustmentStickerView? in style.listStickerView) {
            if (stickerView == null) continue
            stickerView.resetAdjustments()
        }
        style.listStickerView.clear()
    }

    /**
     * A null item means no background was chosen: the view falls back to a white EmptyImageSource
     * and viewModel.enabled is set true, while any chosen item sets it false. An EmptyImageSource
     * is applied directly as a colour; an ImageSticker is copied into a new sticker bound to the
     * activity and applied with applyBackground(1, …). Any other item type only changes enabled.
     */
    override fun onResult(item: BackgroundResource?) {
        if (item == null) {
            val image = EmptyImageSource()
            image.setColor(Color.WHITE)
            style.viewModel.enabled.value = true
            style.setBackgroundColorView(image)
        } else {
            style.viewModel.enabled.value = false
            if (item is EmptyImageSource) {
                style.setBackgroundColorView(item)
            } else if (item is ImageSticker) {
                val sticker = ImageSticker()
                sticker.context = style.tlActivity
                sticker.imageName = item.imageName
                // Only ASSERT and CACHE sources are copied; any other source leaves the new
                // sticker's default.
                when (item.imageSource) {
                    BackgroundResource.Source.ASSERT -> {
                        sticker.imageSource = BackgroundResource.Source.ASSERT
                    }
                    BackgroundResource.Source.CACHE -> {
                        sticker.imageSource = BackgroundResource.Source.CACHE
                    }
                    else -> {
                    }
                }
                // Likewise only TITLE and SCALE types are copied onto the new sticker.
                when (item.type) {
                    ImageSourceItem.Type.TITLE -> {
                        sticker.type = ImageSourceItem.Type.TITLE
                    }
                    ImageSourceItem.Type.SCALE -> {
                        sticker.type = ImageSourceItem.Type.SCALE
                    }
                    else -> {
                    }
                }
                style.applyBackground(1, sticker)
            }
        }
    }

    /**
     * The blend is stored in the config before rendering, so later photo swaps through
     * applyBitmapsToStickers can read it; a null blendItem is stored and passed to the model as
     * well.
     */
    override fun onBlendUpdated(isForAll: Boolean, blendItem: BlendItem?) {
        style.viewModel.config.blend = blendItem
        style.viewModel.launchSafely {
            applyToSlots(isForAll, BitmapEffect.BLEND) {
                style.bitmapManager.applyModel(CacheImageModel(null, it, null, blendItem, null, HashMap()), it)
            }
        }
    }

    /**
     * Renders the current slot's photo, or every slot's for all photos, writes each result back to
     * its own slot and shows it on that slot's sticker.
     */
    private fun applyToSlots(isForAll: Boolean, effect: BitmapEffect, render: (Bitmap) -> Bitmap?) {
        // mapIndexed keeps one entry per slot, with unselected and empty slots as null, so indexes
        // still match slots. Example: three slots, current slot 1, not for all gives [null,
        // rendered, null].
        val results = style.bitmapManager.getBitmaps(isForAll).mapIndexed { index, it ->
            if (it != null && (isForAll || index == style.indexCurrent)) render(it) else null
        }
        results.forEachIndexed { index, bitmap ->
            if (bitmap != null) {
                // For all slots each result replaces that slot's bitmap; for a single slot the
                // result is stored through replaceFilter at indexCurrent, the only index that can
                // be non-null then.
                if (isForAll) {
                    style.bitmapManager.replaceBitmap(bitmap, index, ScreenType.FREESTYLE)
                } else {
                    style.bitmapManager.replaceFilter(bitmap, style.indexCurrent, ScreenType.FREESTYLE)
                }
            }
        }
        // The effect here is BLEND or FILTER, so applyBitmapsToStickers takes its for-all or
        // current-slot branch, never the photo-change branch.
        applyBitmapsToStickers(
            results.toMutableList(),
            isForAll,
            effect
        )
        style.viewModel.stopPreparing()
    }

    override fun onLayerUpdated(isForAll: Boolean, editorType: EffectType) {
    }

    /**
     * Stores the new bitmap for the current slot, then shows it through the photo-change branch,
     * which re-applies the stored blend and filter when a filter is set.
     */
    override fun onImageSet(bitmap: Bitmap) {
        style.bitmapManager.replaceBitmap(
            bitmap,
            style.indexCurrent,
            ScreenType.FREESTYLE
        )
        applyBitmapsToStickers(
            mutableListOf(bitmap),
            false,
            BitmapEffect.FREESTYLECHANGEBITMAP
        )
    }

    /**
     * Reads the current slot's cached model before flipping, stores the flipped bitmap as the
     * slot's bitmap and, only if a model exists, shows the flipped bitmap with that model applied.
     * Without a model only the stored bitmap changes and the sticker keeps its old image. Any
     * other transform type returns with nothing changed.
     */
    override fun onZoomSet(tranformType: TransformType) {
        val sourceModelCache = style.bitmapManager.getModelAt(
            false, style.indexCurrent
        )

        // Without a bitmap in the current slot nothing is flipped or stored.
        val bitmap = style.bitmapManager.getBitmapAt(style.indexCurrent) ?: return

        val bAdd: Bitmap
        when (tranformType) {
            TransformType.VERTICAL -> {
                // flip bitmap
                bAdd = style.bitmapManager.transformBitmap(bitmap, tranformType)
                style.bitmapManager.replaceBitmap(bAdd, style.indexCurrent, ScreenType.FREESTYLE)

                if (sourceModelCache != null) {
                    val bitmapFlipped = style.bitmapManager.applyModel(sourceModelCache, bAdd)
                    // update view
                    bitmapFlipped?.let {
                        style.listStickerView[style.indexCurrent]?.setBitmap(
                            it,
                            false
                        )
                    }

                }
            }
            TransformType.HORIZON -> {
                // flip bitmap
                bAdd = style.bitmapManager.transformBitmap(bitmap, tranformType)
                style.bitmapManager.replaceBitmap(bAdd, style.indexCurrent, ScreenType.FREESTYLE)

                if (sourceModelCache != null) {
                    val bitmapFlipped = style.bitmapManager.applyModel(sourceModelCache, bAdd)
                    // update view
                    bitmapFlipped?.let {
                        style.listStickerView[style.indexCurrent]?.setBitmap(
                            it,
                            false
                        )
                    }

                }
            }
            else -> {
                return
            }
        }

    }

    /**
     * The blur radius is kept in range: 0 becomes 1 and anything above 25 becomes 25, so 40 gives
     * 25 and 10 stays 10; negative values pass through unchanged.
     */
    override fun onBitmapReady(bitmap: Bitmap, blurAmount: Int) {
        var blurAmount = blurAmount
        if (blurAmount == 0) {
            blurAmount = 1
        } else if (blurAmount > 25) {
            blurAmount = 25
        }

        val blur = BlurProcessor.create(style.context)
        blur.setMaxSize(800f)
        blur.setRadius(blurAmount)
        val blurredBitmap: Bitmap = blur.blur(bitmap)
        // The blurred bitmap is set untiled on the img_bg image view found in this view.
        val view = style.findViewById<IgnoreRecycleImageView>(ViewIds.img_bg)
        style.setBackgroundImage(
            backgroundImage = blurredBitmap,
            tiled = false,
            img_bg = view
        )
    }

    /**
     * Loads the picked file at a size derived from a 365 dp width; at density 3 that width is 1095
     * pixels before getSizeForRatio. On success the current slot's cached model is cleared before
     * the new bitmap is stored, so the slot starts without its earlier model.
     */
    override fun onPhotoPicked(path: String) {
        val displayMetrics = style.context.resources.displayMetrics
        val screenWidth =
            (365 * displayMetrics.density).toInt()

        val size = BitmapUtils.getSizeForRatio(
            screenWidth,
            15
        )


        BitmapLoader.load(style.tlActivity,
            size,
            path,
            object : BitmapLoader.BitmapLoadCallback {
                override fun onLoadFailed() {

                }

                override fun onBitmapLoaded(bitmap: Bitmap?) {
                    if (bitmap != null){
                        style.bitmapManager.apply {
                            clearModel(style.indexCurrent)
                            setBitmapAt(bitmap,
                                style.indexCurrent,
                                ScreenType.FREESTYLE)
                        }
                    }
                    // Runs even when bitmap is null; the null entry is skipped, so the sticker is
                    // unchanged but the view is still invalidated.
                    applyBitmapsToStickers(
                        mutableListOf(bitmap),
                        false,
                        BitmapEffect.FREESTYLECHANGEBITMAP
                    )
                }
            })
    }

    /**
     * Keeps the item on the view, then dispatches a LoadingFrameState to the view model.
     */
    override fun onTextAdded(textItem: TextItem) {
        style.textItem = textItem
        style.viewModel.dispatchState(LoadingFrameState())
    }

    override fun onFilterUpdated(isForAll: Boolean, filterItem: FilterItem) {
        // Storing the filter also switches later photo changes in applyBitmapsToStickers to the
        // re-render path.
        style.viewModel.config.filter = filterItem
        style.viewModel.launchSafely {
            applyToSlots(isForAll, BitmapEffect.FILTER) { style.bitmapManager.applyFilter(filterItem, it) }
        }
    }

    /**
     * Picks a colour from the "color" resource list at an index from randomInt(0, size - 1),
     * applies it and keeps it as cachingRes; the cast assumes each item there is an
     * EmptyImageSource. Then one sticker is built per bitmap into slot i, using the matrix at the
     * same position, so mutableList needs at least as many entries as bitmaps.
     */
    override fun onLayoutChanged(bitmaps: List<Bitmap>, mutableList: MutableList<MatrixModel>) {
        val c = ColorResourceList(style.mContext, "color")
        val index =
            style.randomInt(0, c.items.size - 1)
        style.setBackgroundColorView(c.items[index] as EmptyImageSource)
        style.cachingRes = c.items[index] as EmptyImageSource

        for (index2 in bitmaps.indices) {
            style.listStickerView[index2] = style.createImageSticker(
                style.context, bitmaps[index2], index2,
                SelectedStickerRef(style),
                DeleteStickerRef(style),
                mutableList[index2],
                style.callback
            )
        }
    }

    /**
     * Same as onNewText, except the fragment is created from the existing item through
     * newInstance.
     */
    override fun onEditText(textItem: TextItem) {
        val fragment = TextFragment.newInstance(textItem)
        fragment.textCallback = style.textCallback
        style.tlActivity.addFragment(
            fragment,
            TextFragment.tag,
            true,
            BaseActivity.TransitionType.NONE
        )
    }

    /**
     * Maps the ratio to a height-over-width factor and sizes the view from the screen size. On the
     * first call it records that size as original and old. Each StickerViewEdit child is then
     * resized and its translation scaled from old size to new, after which old scale and size are
     * updated.
     */
    override fun onRatioChanged(ratio: RatioType) {
        val screenWidthTemp =
            DisplayUtils.getScreenWidth(style.mContext)
        style.screenWidth = screenWidthTemp
        val screenHeightTemp =
            DisplayUtils.getScreenHeight(style.mContext)
        style.screenHeight = screenHeightTemp

        // Height over width: the story ratio gives about 1.78, RATIO11 gives 1, RATIO45 gives 1.25
        // and FREE uses 4:3, about 1.33.
        style.screenscale = when (ratio) {
            RatioType.RATIOSTOTY -> {
                16 / 9f
            }
            RatioType.RATIO11 -> {
                1f
            }
            RatioType.RATIO45 -> {
                5 / 4f
            }
            RatioType.FREE -> {
                4 / 3f
            }
        }
        // Re-selecting the ratio already applied stops here, leaving size and stickers untouched.
        if (style.screenscale == style.oldScale) {
            return
        }
        val params =
            style.layoutParams as FrameLayout.LayoutParams

        // Height is the screen width times the ratio, rounded by adding 0.5. If it exceeds the
        // screen height minus 230 dp, it is capped there and the width is derived back from it.
        // Example: density 2, width 1080, height 2000, ratio 16:9 gives 1920, capped to 1540, with a
        // width of 865.
        var newH = (0.5f + style.screenWidth * style.screenscale).toInt()
        var newW = style.screenWidth
        val maxHeight = style.screenHeight - 230 * style.context.resources.displayMetrics.density
        if (newH > maxHeight) {
            newH = (style.screenHeight - 230 * style.context.resources.displayMetrics.density).toInt()
            newW = ((newH - 0.5f) / style.screenscale).toInt()
        }

        params.width = newW
        params.height = newH
        params.gravity = Gravity.CENTER

        style.containerWidth = newW.toFloat()
        style.containerHeight = params.height.toFloat()

        /* set up */
        if (style.isFirst) {
            // These are seeded only on the first call, so the scaling below has an old size to
            // divide by; on that call old and new sizes match and stickers stay about where they
            // are.
            style.originalHeight = style.containerHeight
            style.oldHeight = style.containerHeight
            style.oldWidth = style.containerWidth
            style.oldScale = style.screenscale
            style.isFirst = false
        }

        // reads the previous dimensions for the new ratio; the values are not used further
        when (ratio) {
            RatioType.RATIOSTOTY -> {
                if (style.oldScale == 4 / 3f) {
                    style.oldWidth
                } else {
                    style.originalHeight
                    style.oldHeight
                    style.oldWidth
                }
            }
            RatioType.RATIO11 -> {
                if (style.oldScale == 16 / 9f) {
                    style.oldWidth
                    style.oldHeight
                } else {
                    style.oldHeight
                }
            }
            RatioType.RATIO45 -> {
                if (style.oldScale == 16 / 9f) {
                    style.oldWidth
                    style.oldHeight
                } else {
                    style.oldHeight
                }
            }
            RatioType.FREE -> {
                if (style.oldScale == 16 / 9f) {
                    style.oldWidth
                } else {
                    style.oldHeight
                }
            }
        }

        // When templateView is null the count is 0 and no child is moved.
        val count = style.templateView?.childCount ?: 0
        for (i in 0 until count) {
            if (style.templateView?.getChildAt(i) is StickerViewEdit) {
                val sticker =
                    style.templateView?.getChildAt(i)
                            as StickerViewEdit
                sticker.setHeight(style.containerHeight)
                sticker.setSize(style.containerWidth.toInt(), style.containerHeight.toInt())
                val matrix = sticker.stickerMatrix
                val values =
                    FloatArray(9)
                matrix?.getValues(values)
                val translateX = values[Matrix.MTRANS_X]
                val translateY = values[Matrix.MTRANS_Y]
                // Translation becomes a fraction of the old size, divided by its truncated
                // integer, and is multiplied by the new size. Example: x 200 with old width 1000
                // and new width 800 gives 0.2 and 160, so postTranslate shifts it by -40.
                val coefx = translateX / style.oldWidth.toInt()
                val coefy = translateY / style.oldHeight.toInt()
                val newx = coefx * style.containerWidth
                val newy = coefy * style.containerHeight
                val newAngle =
                    Math.atan2(
                        values[Matrix.MSKEW_X].toDouble(),
                        values[Matrix.MSCALE_X].toDouble()
                    )
                    .toFloat()
                val degree =
                    (newAngle * 57.29577951308232).roundToInt()
                val rectf =
                    RectF(0f, 0f, sticker.getWidth().toFloat(), sticker.getHeight().toFloat())
                matrix!!.mapRect(rectf)
                // Only translation changes; postTranslate adds it after the matrix's existing
                // scale and rotation, which stay as they were.
                matrix.postTranslate(newx - translateX, newy - translateY)
            }
        }

        // Records the size just applied so the next ratio change scales stickers from it.
        style.oldScale = style.screenscale
        style.oldHeight =
            style.containerHeight
        style.oldWidth =
            style.containerWidth

        // invalidate redraws the content and requestLayout applies the changed layout params.
        style.invalidate()
        style.requestLayout()
    }

    /**
     * Builds a FREESTYLE sticker from the bitmap with DumpStickerSelectRef and StickerDeleteRef,
     * unlike onLayoutChanged, which passes SelectedStickerRef and DeleteStickerRef.
     */
    override fun onImageReady(bitmaps: Bitmap) {
        style.createStickerByScreenType(
            style.tlActivity,
            bitmaps, DumpStickerSelectRef(style),
            StickerDeleteRef(style),
            ScreenType.FREESTYLE
        )
    }

    override fun onRefreshed() {
        // Set before clearCurrentEdit, so any use of indexCurrent inside that call sees slot 0.
        style.indexCurrent = 0
        style.clearCurrentEdit()
    }

}
