/*
 * Hosts the single-photo editor around one canvas (photoEdit) and its view model, which share one
 * bitmapManager. The navigate bar in the overlay opens panels at the bottom. A panel writes its
 * choice into viewModel.config, has bitmapManager rebuild slot 0's cache for that effect, and then
 * tells the canvas through callbackTV. Saving asks the view model to render the canvas. When
 * bitmapLiveData emits, the bitmap is put in the MainApplication holder and the share screen
 * opens, so the holder must be written before each screen that reads it starts.
 */
package com.obvador.familyphoto.ui.screen.photoeditor

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.Menu
import android.view.MenuItem
import android.widget.FrameLayout
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import com.obvador.familyphoto.MainApplication
import com.obvador.familyphoto.R
import com.obvador.familyphoto.ViewIds
import com.obvador.familyphoto.base.BaseActivity
import com.obvador.familyphoto.base.BaseStatefulActivity
import com.obvador.familyphoto.base.callback.BackgroundType
import com.obvador.familyphoto.base.callback.BottomEditorAction
import com.obvador.familyphoto.base.callback.BottomEditorCallback
import com.obvador.familyphoto.data.model.AdjustParams
import com.obvador.familyphoto.data.model.brush.BrushConfig
import com.obvador.familyphoto.data.model.brush.EffectType
import com.obvador.familyphoto.data.model.`object`.model.AdjustItem
import com.obvador.familyphoto.data.model.`object`.model.FilterType
import com.obvador.familyphoto.data.model.`object`.model.NagivateType
import com.obvador.familyphoto.data.model.`object`.model.NavigateModel
import com.obvador.familyphoto.data.remote.response.MoreSticker
import com.obvador.familyphoto.databinding.ActivityPhotoEditorBinding
import com.obvador.familyphoto.dialog.AnimatedViewHost
import com.obvador.familyphoto.dialog.DialogHost
import com.obvador.familyphoto.ui.customview.adjust.AdjustFilterView
import com.obvador.familyphoto.ui.customview.adjust.AdjustTintView
import com.obvador.familyphoto.ui.customview.adjust.AdjustView
import com.obvador.familyphoto.ui.customview.adjust.BlendAdjustView
import com.obvador.familyphoto.ui.customview.adjust.BrushPanelView
import com.obvador.familyphoto.ui.customview.adjust.NavigateView
import com.obvador.familyphoto.ui.customview.adjust.StickerView
import com.obvador.familyphoto.ui.customview.adjust.draw.DrawUIType
import com.obvador.familyphoto.ui.customview.template.TVPhotoEdit
import com.obvador.familyphoto.ui.screen.blurbg.BackgroundFragment
import com.obvador.familyphoto.ui.screen.frame.listener.BlendListener
import com.obvador.familyphoto.ui.screen.frame.listener.FilterListener
import com.obvador.familyphoto.ui.screen.frame.listener.FrameActionListener
import com.obvador.familyphoto.ui.screen.frame.listener.FrameListener
import com.obvador.familyphoto.ui.screen.frame.listener.ResponseListener
import com.obvador.familyphoto.ui.screen.frame.listener.TextListener
import com.obvador.familyphoto.ui.screen.multiselector.ScreenType
import com.obvador.familyphoto.ui.screen.photoeditor.mirror.PhotoMirrorEditorActivity
import com.obvador.familyphoto.ui.screen.photoeditor.photomix.PhotoMixEditorActivity
import com.obvador.familyphoto.ui.screen.share.ShareActivity
import com.library.photo.frame.collage.model.BackgroundResource
import com.library.photo.frame.filter.BlendItem
import com.library.photo.frame.filter.BlendType
import com.library.photo.frame.filter.FilterItem
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Single-photo editor, opened by the picker's EDITPHOTO mode with "key_list_path" (one path).
 * The bottom bar lists getNavigateItems(EDITPHOTO); each entry opens its panel, whose changes go
 * to the canvas through [TVPhotoEdit.callback]. Photo mix and mirror edit the current picture in
 * their own screens and hand it back through the MainApplication holder.
 */
class PhotoEditorActivity : BaseStatefulActivity<ActivityPhotoEditorBinding, PhotoEditorViewModel>(),
    AnimatedViewHost, TextListener, BottomEditorCallback {

    /**
     * Renames the property's generated getter so it does not clash with the getViewModel()
     * override below.
     */
    @get:JvmName("photoEditorViewModel")
    private val viewModel: PhotoEditorViewModel by viewModel()
    /**
     * Looked up on first use rather than at construction, when the activity has no layout yet.
     */
    private val photoEdit by lazy { findViewById<TVPhotoEdit>(ViewIds.tv_photo_edit) }
    /**
     * Read once; every panel below reaches the canvas through this same object.
     */
    private val callbackTV by lazy { photoEdit.callback }

    /**
     * Hands BaseStatefulActivity the Koin-injected view model.
     */
    override fun getViewModel() = viewModel

    override fun getLayoutId(): Int = R.layout.activity_photo_editor

    /**
     * The container that bottom panels are added to; each read calls findViewById again rather
     * than caching the view.
     */
    override val frameLayout: FrameLayout
        get() = findViewById(ViewIds.container_bottom)
    override val overlayLayout: FrameLayout
        get() = findViewById(ViewIds.container_bottom_navigate)
    override val context: Context
        get() = this

    /**
     * Taps on its items come back to onTextChanged because the activity is its callback; EDITPHOTO
     * selects this screen's item list.
     */
    private val navigateView by lazy {
        NavigateView(this).apply {
            navigateMainCallback = this@PhotoEditorActivity
            setScreenType(ScreenType.EDITPHOTO)
        }
    }

    /**
     * Selecting and cancelling only close the panel, so config keeps whatever filter
     * onFilterChanged stored last.
     */
    private val filterView by lazy {
        AdjustFilterView(this).apply {
            initAdjust(this@PhotoEditorActivity)
            filterCallbackMain = object : FilterListener {
                override fun onFilterSelected(filterItem: FilterItem?) = removeViewBottom(this@apply)
                override fun onFilterChanged(progress: Int, filterItem: FilterItem) {
                    viewModel.config.filter = filterItem
                    // Slot 0 is the only photo this screen edits. The cache is rebuilt before the
                    // canvas is told, so the canvas, sharing bitmapManager, finds the new result.
                    viewModel.bitmapManager.updateCache(viewModel.config, EffectType.FILTER, false, 0)
                    callbackTV.onFilterUpdated(false, filterItem)
                }
                override fun onCancel() = removeViewBottom(this@apply)
            }
        }
    }

    /**
     * The LightFX panel follows the filter panel's order: store in config, rebuild the BLEND
     * cache, then notify the canvas.
     */
    private val lightFxView by lazy {
        BlendAdjustView(this).apply {
            blendCallbackMain = object : BlendListener {
                override fun onBlendChanged(progress: Int, type: BlendItem?) {
                    // A null item is stored as null in config.blend.
                    viewModel.config.blend = type
                    viewModel.bitmapManager.updateCache(viewModel.config, EffectType.BLEND, false, 0)
                    callbackTV.onBlendUpdated(false, type)
                }
                override fun onBlendSelected(type: BlendItem?) = removeViewBottom(this@apply)
                override fun onDismiss() = removeViewBottom(this@apply)
            }
            setUpListeners(BlendType.LIGHTFX)
        }
    }

    private val adjustView by lazy {
        AdjustView(this).apply {
            adjustCallbackMain = object : FrameActionListener {
                override fun onSelect(adjustItem: AdjustItem?) = removeViewBottom(this@apply)
                // The tint sub-panel is stacked on the adjust panel when switched on and taken off
                // when switched off.
                override fun onToggle(adjustTintView: AdjustTintView, isEnabled: Boolean) {
                    if (isEnabled) addViewFromBottom(adjustTintView, true) else removeViewBottom(adjustTintView)
                }
                // Values are keyed by type: replacing type X with index 2, position 40 stores
                // AdjustParams(2, 40) and overwrites any earlier X entry.
                override fun onReplace(index: Int, adjustItem: AdjustItem, position: Int) {
                    // DEFAULT resets every adjustment; the others keep their value (tints a colour too).
                    if (adjustItem.adjustType == FilterType.DEFAULT) viewModel.config.adjust.clear()
                    else viewModel.config.adjust[adjustItem.adjustType] = AdjustParams(index, position)
                    applyAdjust()
                }
                // Only the TINTHL entry is dropped; every other adjustment stays in config.
                override fun onClose() {
                    viewModel.config.adjust.remove(FilterType.TINTHL)
                    applyAdjust()
                }
            }
        }
    }

    private val stickerView by lazy {
        StickerView(this).apply {
            setup(this@PhotoEditorActivity)
            stickerCallbackMain = object : ResponseListener {
                // The view model loads the chosen pack or retries; the completion passed here does
                // nothing more.
                override fun onResponse(moreSticker: MoreSticker) =
                    viewModel.loadStickerOrRetry(this@PhotoEditorActivity, moreSticker) {}
                // Refresh requests are accepted and ignored.
                override fun onRefresh() {}
                override fun onDismiss() = removeViewBottom(this@apply)
            }
        }
    }

    private val drawView by lazy {
        BrushPanelView(this).apply {
            bindDrawUi(object : FrameListener {
                override fun onEnabled(enable: Boolean) {
                    // The canvas lets the brush draw only while the view model is running.
                    viewModel.isRunning = enable
                    callbackTV.onEnabledChanged(enable)
                }
                // Brush settings go straight to the canvas, with no cache rebuild, unlike the
                // filter, blend and adjust panels.
                override fun onFrameChanged(config: BrushConfig) = callbackTV.onModelChanged(config)
                // Turning isRunning off before closing stops the brush from drawing once the panel
                // is gone.
                override fun onDismiss() {
                    viewModel.isRunning = false
                    removeViewBottom(this@apply)
                }
            }, this@PhotoEditorActivity, DrawUIType.DRAW)
        }
    }

    /** Photo mix and mirror write the edited picture back to the holder and return RESULT_OK. */
    private val subEditorLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onSubEditorResult(it) }

    /**
     * The canvas gets the shared bitmapManager before the photo is opened, so the opened image
     * lands in the manager it draws from.
     */
    override fun initViews() {
        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        photoEdit.bitmapManager = viewModel.bitmapManager
        addViewToOverlay(navigateView)
        // Only the first path is used; a missing extra or an empty list leaves photoPath null and
        // opens nothing.
        photoPath = intent?.getStringArrayListExtra("key_list_path")?.firstOrNull()
        photoPath?.let { path ->
            viewModel.openImagePath(path)
            callbackTV.onNameUpdated(path)
        }
    }

    /**
     * Filters load here, after initViews; a null resultBitmap is ignored.
     */
    override fun initData() {
        viewModel.loadFilters(this)
        viewModel.resultBitmap.observe(this) { sticker -> sticker?.let { callbackTV.onImageUpdated(it) } }
        // Each emission, one per save, starts the share screen again with the new bitmap in the
        // holder.
        viewModel.bitmapLiveData.observe(this) { bitmap ->
            MainApplication.instance.bitmap = bitmap
            startActivity(Intent(this, ShareActivity::class.java))
        }
    }

    override fun onTextChanged(navigateModel: NavigateModel) {
        when (navigateModel.type) {
            NagivateType.FILTER -> addViewFromBottom(filterView, false)
            NagivateType.LIGHTFX -> addViewFromBottom(lightFxView, false)
            // The adjust panel opens only if the canvas returns a frame view; on null nothing
            // happens. The frame is bound alone, as a one-item list.
            NagivateType.ADJUST -> callbackTV.getTouchFrameView(true)?.let {
                adjustView.bind(it, mutableListOf(it))
                addViewFromBottom(adjustView, false)
            }
            // Text needs no panel: the canvas adds a new text item directly.
            NagivateType.TEXT -> callbackTV.onNewText()
            NagivateType.STICKER -> addViewFromBottom(stickerView, false)
            NagivateType.DRAW -> addViewFromBottom(drawView, false)
            NagivateType.PHOTOMIX -> openSubEditor(PhotoMixEditorActivity::class.java)
            NagivateType.MIRROR -> openSubEditor(PhotoMirrorEditorActivity::class.java)
            // The background panel gets the photo path, or an empty list when there is none, and
            // reports back through the onBackground and onBlur callbacks below.
            NagivateType.BACKGROUND -> addBottomFragment(
                BackgroundFragment.newInstance(listOfNotNull(photoPath)).apply { callback = this@PhotoEditorActivity },
                "BottomLayoutBackgroundFragment", true, BaseActivity.TransitionType.RIGHT
            )
            else -> {}
        }
    }

    /**
     * Set once in initViews, from the launching intent; also read by the background panel.
     */
    private var photoPath: String? = null

    // The shared background panels: a colour or texture goes behind the photo, a blur draws the
    // photo itself blurred behind it.
    override fun onBackgroundSelected(res: BackgroundResource?) = callbackTV.onResult(res)
    /**
     * A preview goes to the canvas the same way as a final selection.
     */
    override fun onBackgroundPreview(res: BackgroundResource) = callbackTV.onResult(res)
    /**
     * A blur source given by path is decoded from file; otherwise the current edited photo is
     * blurred. If both are null nothing is drawn.
     */
    override fun onBlurChanged(uri: String?, level: Int, index: Int, added: Boolean) {
        (uri?.let { BitmapFactory.decodeFile(it) } ?: currentBitmap())?.let { callbackTV.onBitmapReady(it, level) }
    }
    /**
     * These host callbacks are accepted but do nothing on this screen.
     */
    override fun onApplyBlur(position: Int, level: Int) {}
    override fun onOpenGallery() {}
    override fun onBackgroundChanged(changed: Boolean, type: BackgroundType) {}
    override fun onEditorAction(action: BottomEditorAction) {}

    /** The photo as edited so far: the slot's bitmap with its filter, blend and adjust applied. */
    private fun currentBitmap(): Bitmap? =
        viewModel.getCurrentBitmap() ?: viewModel.bitmapManager.getBitmapAt(0)

    /**
     * Rebuilds the ADJUST cache for slot 0, then calls the canvas's onLockChanged(false).
     */
    private fun applyAdjust() {
        viewModel.bitmapManager.updateCache(viewModel.config, EffectType.ADJUST, false, 0)
        callbackTV.onLockChanged(false)
    }

    private fun openSubEditor(screen: Class<out Activity>) {
        // Without a bitmap the sub-editor is not launched; the holder is filled first because the
        // sub-editor reads it on start.
        MainApplication.instance.bitmap = currentBitmap() ?: return
        subEditorLauncher.launch(Intent(this, screen))
    }

    /** The returned picture replaces the photo; its earlier edits are already baked into it. */
    private fun onSubEditorResult(result: ActivityResult) {
        val bitmap = MainApplication.instance.bitmap
        // A cancelled result or an empty holder leaves the photo and its config untouched.
        if (result.resultCode == Activity.RESULT_OK && bitmap != null) {
            // The new bitmap replaces config.bitmap, the BITMAP cache is rebuilt, and the canvas
            // shows it in slot 0.
            viewModel.config.bitmap = bitmap
            viewModel.bitmapManager.updateCache(viewModel.config, EffectType.BITMAP, false, 0)
            callbackTV.onImageAt(bitmap, 0)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_editor, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Home asks for exit confirmation, passing the view model's readiness. Save renders photoEdit;
     * the result arrives through bitmapLiveData in initData. The call still returns super's
     * answer.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home ->
                DialogHost.DialogHostDefaults.showExitConfirmation(this, this, viewModel.isReady())
            R.id.action_save -> viewModel.loadEditorBitmap(photoEdit)
        }
        return super.onOptionsItemSelected(item)
    }
}
