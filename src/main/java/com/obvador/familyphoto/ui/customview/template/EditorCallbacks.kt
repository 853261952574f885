/*
 * Passes option-panel events on to a TVPhotoEdit, its view model and its frame view. Filter and
 * blend changes first store the choice in the view model's config and then start their work
 * through launchSafely, so the choice is already set when the coroutine runs. For the FILTER
 * layer, bitmaps are gathered on Dispatchers.Default and applied on Dispatchers.Main. onRelease
 * tears down the frame and the static shared bitmaps of TVPhotoEdit and TemplateView, so those
 * bitmaps must not be used afterwards.
 */
package com.obvador.familyphoto.ui.customview.template

import android.graphics.Bitmap
import com.library.photo.frame.collage.model.BackgroundResource
import com.library.photo.frame.collage.model.EmptyImageSource
import com.library.photo.frame.collage.model.ImageSourceItem
import com.library.photo.frame.collage.model.ImageSticker
import com.library.photo.frame.effect.blur.BlurProcessor
import app.bitmap.util.BitmapLoader
import com.obvador.familyphoto.ViewIds
import com.obvador.familyphoto.base.BaseActivity
import com.obvador.familyphoto.data.model.TextItem
import com.obvador.familyphoto.data.model.brush.BrushConfig
import com.obvador.familyphoto.data.model.brush.EffectType
import com.obvador.familyphoto.ui.customview.IgnoreRecycleImageView
import com.obvador.familyphoto.ui.customview.PhotoEditorView
import com.obvador.familyphoto.ui.customview.template.stickerhost.BitmapEffect
import com.obvador.familyphoto.ui.screen.frame.LoadingFrameState
import com.obvador.familyphoto.ui.screen.frame.listener.view.ItemMenuListener
import com.obvador.familyphoto.ui.screen.multiselector.ScreenType
import com.obvador.familyphoto.ui.screen.font.TextFragment
import com.obvador.familyphoto.utils.dispatchState
import unnamed.setGone
import unnamed.setVisible
import com.library.photo.frame.customview.imagezoom.TransformType
import com.library.photo.frame.filter.BlendItem
import com.library.photo.frame.filter.FilterItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Option-panel callbacks acting on a [TVPhotoEdit].
 */
class EditorCallbacks(private val edit: TVPhotoEdit) : ItemMenuListener {
    /**
     * Delegates to the frame view and yields null while clFrame is unset.
     */
    override fun getTouchFrameView(block: Boolean): ImageViewTouchFrame? = edit.clFrame?.getMaskItemAt(block)


    override fun onResult(item: BackgroundResource?) {
        val source: BackgroundResource
        if (item == null) {
            // Index -1 marks a cleared background. Only this branch sets enabled back to true, and
            // the cleared source still goes through setBackgroundColorView at the end.
            source = EmptyImageSource().apply { index = -1 }
            edit.viewModel.enabled.value = true
        } else {
            edit.viewModel.enabled.value = false
            when (item) {
                is EmptyImageSource -> {
                    source = item
                }

                is ImageSticker -> {
                    // A new sticker is built from the incoming one and bound to the activity
                    // context. Only the ASSERT and CACHE sources and the TITLE and SCALE types are
                    // copied; for any other value the new sticker keeps its own setting.
                    source = ImageSticker().apply {
                        context = edit.tlActivity
                        imageName = item.imageName
                        when (item.imageSource) {
                            BackgroundResource.Source.ASSERT -> {
                                this.imageSource = BackgroundResource.Source.ASSERT
                            }

                            BackgroundResource.Source.CACHE -> this.imageSource = BackgroundResource.Source.CACHE
                            else -> {}
                        }

                        when (item.type) {
                            ImageSourceItem.Type.TITLE -> type = ImageSourceItem.Type.TITLE
                            ImageSourceItem.Type.SCALE -> type = ImageSourceItem.Type.SCALE
                            else -> {}
                        }
                    }
                    // This returns early, so a sticker never replaces the colour background.
                    edit.applyBackground(1, source)
                    return
                }

                else -> {
                    // Any other resource type returns with enabled already set to false and
                    // applies nothing.
                    return
                }
            }
        }
        edit.setBackgroundColorView(source)
    }

    /**
     * Only BLEND and FILTER are handled; every other effect type is ignored.
     */
    override fun onLayerUpdated(fromUser: Boolean, editorType: EffectType) {
        when (editorType) {
            EffectType.BLEND -> {
                edit.viewModel.launchSafely(BlendSecondCoroutine(edit, fromUser, edit.viewModel, this))

            }

            EffectType.FILTER -> {
                edit.viewModel.apply {
                    // The stored filter is cleared first, so collectBitmaps receives a config with
                    // no filter set.
                    config.filter = null
                    launchSafely {
                        // Collecting runs on Dispatchers.Default, off the main thread. The result
                        // is handed back on Dispatchers.Main because applying it reaches the frame
                        // view.
                        val list = withContext(Dispatchers.Default) {
                            edit.collectBitmaps(fromUser, config, EffectType.FILTER)
                        }
                        withContext(Dispatchers.Main) {
                            // With an empty list nothing is applied, but preparing still ends.
                            if (list.isNotEmpty()){
                                applyBitmaps(listBitmap = list, fromUser = fromUser, effect = BitmapEffect.FILTER)
                            }
                            stopPreparing()
                        }
                    }
                }
            }

            else -> {}
        }
    }

    /**
     * The lock state is passed straight to loadAndApplyBitmaps inside a coroutine started by
     * launchSafely.
     */
    override fun onLockChanged(locked: Boolean) {
        edit.viewModel.apply {
            launchSafely { loadAndApplyBitmaps(edit, this@EditorCallbacks, locked, edit.viewModel) }
        }
    }

    override fun onModelChanged(brushObject: BrushConfig) {
        edit.brushDrawingView?.brushObject = brushObject
    }

    /**
     * Forwards the whole list, which may contain nulls, to the frame view together with fromUser.
     * Nothing is applied while clFrame is unset.
     */
    fun applyBitmaps(
        listBitmap: List<Bitmap?>,
        fromUser: Boolean,
        effect: BitmapEffect?,
    ) {
        for (bitmap in listBitmap) {
            if (!fromUser) {
                if (effect == BitmapEffect.FILTER) {
                    edit.clFrame?.indexCurrent
                }
                break
            }
        }
        edit.clFrame?.applyBitmaps(listBitmap, fromUser)
    }

    /**
     * The filter is written into config before FilterCoroutine is launched, so the coroutine
     * starts with the new choice in place.
     */
    override fun onFilterUpdated(fromUser: Boolean, filterItem: FilterItem) {
        edit.viewModel.apply {
            config.filter = filterItem
            launchSafely(FilterCoroutine(edit, fromUser, edit.viewModel, this@EditorCallbacks))
        }
    }

    /**
     * A null blendItem is stored as well, which leaves config with no blend before BlendCoroutine
     * runs.
     */
    override fun onBlendUpdated(fromUser: Boolean, blendItem: BlendItem?) {
        edit.viewModel.apply {
            config.blend = blendItem
            launchSafely(
                BlendCoroutine(
                    edit,
                    fromUser,
                    edit.viewModel,
                    this@EditorCallbacks
                )
            )
        }

    }

    override fun onBitmapReady(bitmap: Bitmap, radius: Int) {
        // The radius is clamped: 0 becomes 1, 40 becomes 25, and 12 stays 12. Negative values fall
        // through unchanged.
        val r = when {
            radius == 0 -> 1
            radius > 25 -> 25
            else -> radius
        }
        val blurProcessor = BlurProcessor.create(edit.context)
        blurProcessor.setMaxSize(800f)
        blurProcessor.setRadius(r)
        val processedBitmap = blurProcessor.blur(bitmap)
        // tiled is false and the target is always the img_bg view.
        edit.setBackgroundImage(
            backgroundImage = processedBitmap,
            tiled = false,
            img_bg = edit.findViewById<IgnoreRecycleImageView>(ViewIds.img_bg)
        )
    }

    /**
     * Relays the bitmap and its slot index to the frame callback, if one is set.
     */
    override fun onImageAt(bitmap: Bitmap, index: Int) {
        edit.callbackFrame?.onBitmapAt(bitmap, index)
    }

    /**
     * Wraps the bitmap in a sticker for the EDITPHOTO screen. Selecting the sticker calls
     * setCurrentEdit and deleting it calls onDeleteSticker.
     */
    override fun onImageUpdated(bitmap: Bitmap) {
        edit.createStickerByScreenType(
            edit.tlActivity,
            bitmap,
            edit::setCurrentEdit,
            edit::onDeleteSticker,
            ScreenType.EDITPHOTO
        )
    }

    /**
     * Forces a redraw of the editor view.
     */
    override fun onAction() {
        edit.invalidate()
    }

    override fun onNewText() {
        // The fragment shares the editor's textCallback, so entered text comes back to this
        // editor. Because it is added to the back stack, pressing back closes it.
        val title = TextFragment().apply {
            textCallback = edit.textCallback
        }
        edit.tlActivity.addFragment(
            fragment = title,
            tag = TextFragment.tag,
            addToBackStack = true,
            transitionFrom = BaseActivity.TransitionType.NONE
        )
    }

    /**
     * The views are removed before the bitmaps are cleared and recycled, so no child view still
     * holds a bitmap that is about to be recycled. Each static field is set to null after
     * recycling so later readers see no bitmap instead of a recycled one.
     */
    override fun onRelease() {
        edit.apply {
            clFrame?.removeAllViews()
            bitmapManager.clearAll()
            TVPhotoEdit.sharedBitmap?.recycle()
            TVPhotoEdit.sharedBitmap = null
            TemplateView.sharedBitmap?.recycle()
            TemplateView.sharedBitmap = null
        }

    }

    override fun onNameUpdated(path: String) {
        // The template is set up before loading starts, so EditPhotoBitmapCallback finds the frame
        // ready when it writes slot 0. The image at path is requested at size 1080.
        edit.setupTemplate()
        BitmapLoader.load(
            activity = edit.tlActivity,
            size = 1080,
            path = path,
            callback = EditPhotoBitmapCallback(edit)
        )
    }

    override fun onZoomUpdated(angle: Float, tranformType: TransformType) {
        // VERTICAL maps to 360 and HORIZON to 180; every other type passes the incoming angle
        // through. For example, HORIZON with angle 45 sends 180. This when has no else, so a new
        // TransformType value needs its own branch here.
        val currentAngle = when (tranformType) {
            TransformType.RESET -> angle
            TransformType.VERTICAL -> 360f
            TransformType.HORIZON -> 180f
            TransformType.ROTATE90 -> angle
            TransformType.ROTATE -> angle
        }

        edit.callbackFrame?.onImageZoomed(currentAngle, null, tranformType)
    }

    override fun onEnabledChanged(enabled: Boolean) {
        // Hiding uses gone, so the paint view also stops taking layout space and touches.
        if (enabled) {
            edit.findViewById<PhotoEditorView>(ViewIds.paint_view).setVisible()
        } else {
            if (!enabled) edit.findViewById<PhotoEditorView>(ViewIds.paint_view).setGone()
        }
    }

    override fun onTextAdded(textItem: TextItem) {
        // The text item is stored on the editor before LoadingFrameState is dispatched, so it is
        // already set when that state is handled.
        edit.textItem = textItem
        edit.viewModel.dispatchState(LoadingFrameState())
    }

    override fun onEditText(textItem: TextItem) {
        // This opens the text editor prefilled with the given item, the same way onNewText opens an
        // empty one.
        val title = TextFragment.newInstance(textItem).apply {
            textCallback = edit.textCallback
        }
        edit.tlActivity.addFragment(
            fragment = title,
            tag = TextFragment.tag,
            addToBackStack = true,
            transitionFrom = BaseActivity.TransitionType.NONE
        )
    }
}
