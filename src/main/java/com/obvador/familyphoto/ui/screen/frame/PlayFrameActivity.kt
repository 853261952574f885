/*
 * Runs the frame editor screen. initViews gives the TVFrame canvas the view model's bitmap manager
 * and shows the main bar. initData starts observing, loads filters and opens the frame from the
 * intent. Bar and slot-menu choices open lazily built panels, and each panel's listener writes
 * viewModel.config, records it with updateCache and tells the canvas through callbackTV. isForAll
 * is set true by the bar and false by the slot menu, and it decides whether edits reach every
 * photo or one. Frame loads, slot taps, cache restores and the saved preview all return as
 * LiveData handled in observeViewModel.
 */
package com.obvador.familyphoto.ui.screen.frame

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.FrameLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import com.obvador.familyphoto.MainApplication
import com.obvador.familyphoto.R
import com.obvador.familyphoto.ViewIds
import com.obvador.familyphoto.base.BaseStatefulActivity
import com.obvador.familyphoto.data.model.AdjustParams
import com.obvador.familyphoto.data.model.brush.EffectType
import com.obvador.familyphoto.data.model.`object`.model.AdjustItem
import com.obvador.familyphoto.data.model.`object`.model.FilterType
import com.obvador.familyphoto.data.model.`object`.model.NagivateType
import com.obvador.familyphoto.data.model.`object`.model.NavigateModel
import com.obvador.familyphoto.data.model.`object`.model.SubNavigateModel
import com.obvador.familyphoto.data.model.`object`.model.SubNavigateType
import com.obvador.familyphoto.data.remote.response.MoreFrame
import com.obvador.familyphoto.data.remote.response.MoreSticker
import com.obvador.familyphoto.databinding.ActivityPlayFrameBinding
import com.obvador.familyphoto.dialog.AnimatedViewHost
import com.obvador.familyphoto.dialog.DialogHost
import com.obvador.familyphoto.ui.customview.adjust.AdjustFilterView
import com.obvador.familyphoto.ui.customview.adjust.AdjustTintView
import com.obvador.familyphoto.ui.customview.adjust.AdjustView
import com.obvador.familyphoto.ui.customview.adjust.BlendAdjustView
import com.obvador.familyphoto.ui.customview.adjust.FrameCustomView
import com.obvador.familyphoto.ui.customview.adjust.NavigatePanel
import com.obvador.familyphoto.ui.customview.adjust.NavigateView
import com.obvador.familyphoto.ui.customview.adjust.RotateView
import com.obvador.familyphoto.ui.customview.adjust.StickerView
import com.obvador.familyphoto.ui.customview.template.TVFrame
import com.obvador.familyphoto.ui.screen.frame.listener.BlendListener
import com.obvador.familyphoto.ui.screen.frame.listener.FilterListener
import com.obvador.familyphoto.ui.screen.frame.listener.FrameActionListener
import com.obvador.familyphoto.ui.screen.frame.listener.MoreFrameListener
import com.obvador.familyphoto.ui.screen.frame.listener.ResponseListener
import com.obvador.familyphoto.ui.screen.frame.listener.TemplateListener
import com.obvador.familyphoto.ui.screen.frame.listener.TextListener
import com.obvador.familyphoto.ui.screen.frame.listener.ZoomListener
import com.obvador.familyphoto.ui.screen.multiselector.MultiselectorActivity
import com.obvador.familyphoto.ui.screen.multiselector.ScreenType
import com.obvador.familyphoto.ui.screen.share.ShareActivity
import com.library.photo.frame.customview.imagezoom.TransformType
import com.library.photo.frame.filter.BlendItem
import com.library.photo.frame.filter.BlendType
import com.library.photo.frame.filter.FilterItem
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The frame editor, opened with "key_bundle_frame" {"key_frame": MoreFrame, "is_favorite_frame",
 * "category_frame"}. The frame image is drawn over its photo slots ([TVFrame]); the bottom bar
 * lists getNavigateItems(FRAME) and a tapped slot gets getSubNavigateItems(FRAME). Panel changes
 * go to the canvas through [TVFrame.callback]. Save captures the canvas and hands it to
 * ShareActivity, with the frame in "key_bundle_share_frame" when an online frame is not stored
 * yet.
 */
class PlayFrameActivity : BaseStatefulActivity<ActivityPlayFrameBinding, FrameViewModel>(),
    AnimatedViewHost, TextListener {

    // Its JVM getter is named apart from BaseActivity's getViewModel(), which returns it.
    @get:JvmName("frameViewModel")
    private val viewModel: FrameViewModel by viewModel()
    /**
     * Resolved on first use and then cached, so it must not be read before the content view is
     * set.
     */
    private val tvFrame by lazy { findViewById<TVFrame>(ViewIds.tv_frame) }
    /**
     * Read once from tvFrame and cached. Every panel, launcher and observer talks to the canvas
     * through this object.
     */
    private val callbackTV by lazy { tvFrame.callback }
    /**
     * Null when the intent has no frame bundle. In that case no frame opens, and the FRAME tab
     * falls back to fetchFrames.
     */
    private val frameBundle: Bundle? by lazy { intent.getBundleExtra("key_bundle_frame") }
    /**
     * Replaced by every openFrame, so Share attaches the last frame opened, including one
     * downloaded from the frame panel.
     */
    private var moreFrame: MoreFrame? = null
    /** Set while the opened online frame is not in the frame table yet, so Share stores it. */
    private var isFrameMissing = false
    /** Filter, blend and adjust go to every photo from the bottom bar, to the tapped one from its menu. */
    private var isForAll = true

    override fun getViewModel() = viewModel

    override fun getLayoutId(): Int = R.layout.activity_play_frame

    override val frameLayout: FrameLayout
        get() = findViewById(ViewIds.container_bottom)
    override val overlayLayout: FrameLayout
        get() = findViewById(ViewIds.container_bottom_navigate)
    override val context: Context
        get() = this

    private val navigateView by lazy {
        NavigateView(this).apply {
            // The activity itself is the callback, and onTextChanged handles the chosen
            // NavigateModel.
            navigateMainCallback = this@PlayFrameActivity
            setScreenType(ScreenType.FRAME)
        }
    }

    /** The tapped slot's menu. */
    private val slotView by lazy {
        NavigatePanel(this).apply {
            setScreenType(ScreenType.FRAME)
            // Slot menu choices go to onSlotAction, which clears isForAll before it acts.
            navigateMainCallback = TemplateListener { onSlotAction(it) }
        }
    }

    private val frameView by lazy {
        FrameCustomView(this).apply {
            frameCallbackMain = object : MoreFrameListener {
                // A frame downloaded from the panel is opened with isChange true, so the canvas
                // treats it as a change of frame.
                override fun onFrameDownloaded(frame: MoreFrame) = openFrame(frame, true)
                override fun onFrameLoaded(frame: MoreFrame?) = removeViewBottom(this@apply)
                override fun onRetry() = removeViewBottom(this@apply)
            }
            initFrame()
        }
    }

    private val filterView by lazy {
        AdjustFilterView(this).apply {
            initAdjust(this@PlayFrameActivity)
            filterCallbackMain = object : FilterListener {
                override fun onFilterSelected(filterItem: FilterItem?) = removeViewBottom(this@apply)
                // The config takes the filter first, updateCache then records it for the current
                // scope and slot, and only after that is the canvas told.
                override fun onFilterChanged(progress: Int, filterItem: FilterItem) {
                    viewModel.config.filter = filterItem
                    updateCache(EffectType.FILTER)
                    callbackTV.onFilterUpdated(isForAll, filterItem)
                }
                override fun onCancel() = removeViewBottom(this@apply)
            }
        }
    }

    private val blendView by lazy {
        BlendAdjustView(this).apply {
            blendCallbackMain = object : BlendListener {
                // Same order as the filter: config, then cache, then canvas. A null BlendItem is
                // passed on unchanged.
                override fun onBlendChanged(progress: Int, type: BlendItem?) {
                    viewModel.config.blend = type
                    updateCache(EffectType.BLEND)
                    callbackTV.onBlendUpdated(isForAll, type)
                }
                override fun onBlendSelected(type: BlendItem?) = removeViewBottom(this@apply)
                override fun onDismiss() = removeViewBottom(this@apply)
            }
            setUpListeners(BlendType.BLEND)
        }
    }

    private val adjustView by lazy {
        AdjustView(this).apply {
            adjustCallbackMain = object : FrameActionListener {
                override fun onSelect(adjustItem: AdjustItem?) = removeViewBottom(this@apply)
                // The tint panel is shown from the bottom when enabled and removed when disabled.
                // The adjust panel itself stays.
                override fun onToggle(adjustTintView: AdjustTintView, isEnabled: Boolean) {
                    if (isEnabled) addViewFromBottom(adjustTintView, true) else removeViewBottom(adjustTintView)
                }
                override fun onReplace(index: Int, adjustItem: AdjustItem, position: Int) {
                    // When config.adjust is null, nothing is stored, but applyAdjust still runs.
                    // DEFAULT wipes every stored adjustment, a tint keeps both numbers, and any
                    // other type keeps only index.
                    viewModel.config.adjust?.apply {
                        when (adjustItem.adjustType) {
                            FilterType.DEFAULT -> clear()
                            // Tints keep their colour as the second value.
                            FilterType.TINTSD, FilterType.TINTHL ->
                                put(adjustItem.adjustType, AdjustParams(index, position))
                            else -> put(adjustItem.adjustType, AdjustParams(index, null))
                        }
                    }
                    applyAdjust()
                }
                // Closing removes only the highlight tint. A shadow tint stays in the config.
                override fun onClose() {
                    viewModel.config.adjust?.remove(FilterType.TINTHL)
                    applyAdjust()
                }
            }
        }
    }

    private val rotateView by lazy {
        RotateView(this).apply {
            rotateCallbackMain = object : ZoomListener {
                // Each rotate gesture first sends a RESET with scale 0, and the incremental onZoom
                // calls follow it.
                override fun onZoomStart() = callbackTV.onZoomUpdated(0f, TransformType.RESET)
                override fun onZoom(scale: Float, transformType: TransformType) =
                    callbackTV.onZoomUpdated(scale, transformType)
                override fun onZoomEnd() = removeViewBottom(this@apply)
            }
            setupListeners()
        }
    }

    private val stickerView by lazy {
        StickerView(this).apply {
            setup(this@PlayFrameActivity)
            stickerCallbackMain = object : ResponseListener {
                // The completion lambda is empty. In this class, loaded stickers reach the canvas
                // only through the resultBitmap observer.
                override fun onResponse(moreSticker: MoreSticker) =
                    viewModel.loadStickerOrRetry(this@PlayFrameActivity, moreSticker) {}
                // Refresh opens the photo picker, so a gallery photo can become a sticker through
                // stickerPickLauncher.
                override fun onRefresh() = pickPhoto(stickerPickLauncher)
                override fun onDismiss() = removeViewBottom(this@apply)
            }
        }
    }

    /** The picked photo fills the slot whose "+" was tapped. */
    private val slotLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        result.pickedPath()?.let { callbackTV.onPathChanged(it) }
    }

    /** The picked photo replaces the selected slot's photo. */
    private val changeLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        result.pickedPath()?.let { callbackTV.onNameChanged(it) }
    }

    /** The picked photo becomes a sticker ("Magic"). */
    private val stickerPickLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        result.pickedPath()?.let { viewModel.loadSticker(this, MoreSticker("0", imgUrl = it)) }
    }

    /**
     * Only RESULT_OK with a "key_path" extra yields a path. A cancel, missing data or missing
     * extra gives null, and the launcher callbacks then do nothing.
     */
    private fun androidx.activity.result.ActivityResult.pickedPath(): String? =
        if (resultCode == Activity.RESULT_OK) data?.getStringExtra("key_path") else null

    /**
     * All three pickers open the same selector in ADDFRAME mode. The launcher that receives the
     * result decides what the path is used for.
     */
    private fun pickPhoto(launcher: androidx.activity.result.ActivityResultLauncher<Intent>) {
        launcher.launch(MultiselectorActivity.createIntent(this).putExtra("SCREEN_TYPE", ScreenType.ADDFRAME))
    }

    override fun initViews() {
        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The canvas takes its bitmap manager from the view model, the same source that
        // updateCache uses.
        tvFrame.bitmapManager = viewModel.getBitmapManager()
        addViewToOverlay(navigateView)
    }

    override fun initData() {
        observeViewModel()
        viewModel.loadFilters(this)
        // A missing or unreadable frame leaves the canvas without a frame. The first frame is
        // opened with isChange false.
        frameBundle?.getParcelable<MoreFrame>("key_frame")?.let { openFrame(it, false) }
    }

    /** Loads the frame's image and slots; a frame from the online list is checked against the frame table. */
    private fun openFrame(frame: MoreFrame, isChange: Boolean) {
        moreFrame = frame
        // Reset on every open. It becomes true only if the share state later reports
        // HideFrameState.
        isFrameMissing = false
        // A missing bundle or flag counts as not favourite, so the table check runs. Favourite
        // frames skip it, so Share never attaches them.
        if (frameBundle?.getBoolean("is_favorite_frame") != true) viewModel.checkFrameState(frame)
        viewModel.startFrameLoad(this, frame, isChange)
    }

    private fun observeViewModel() {
        viewModel.getFrameState().observe(this) { state ->
            when (state) {
                is FrameBitmapReady -> showFrame(state.bitmap, false)
                is FrameBitmapLoaded -> showFrame(state.bitmap, true)
                // A slot was tapped: its menu opens for it.
                is IndexFrameState -> {
                    // The index is stored before the slot menu opens, so updateCache calls made
                    // from that menu target the tapped slot.
                    viewModel.setImageIndex(state.index)
                    addViewFromBottom(slotView, false)
                }
                // A slot's "+" was tapped: a photo is picked for it.
                is SizedFrameState -> pickPhoto(slotLauncher)
                is MoreFramesLoaded -> {
                    // This one-shot list passes no load-more listener, unlike the paged items
                    // observer below.
                    viewModel.stopPreparing()
                    frameView.setFrames(state.moreFrame, null, false)
                }
                else -> viewModel.stopPreparing()
            }
        }
        // Online frames of the frame's category, page by page.
        viewModel.items.observe(this) { items ->
            viewModel.stopPreparing()
            // Only MoreFrame entries are kept. The last argument is true unless isLastPage is
            // exactly true, so a null value still allows more pages.
            frameView.setFrames(items.filterIsInstance<MoreFrame>(), viewModel.loadMoreListener, viewModel.isLastPage.value != true)
        }
        // Only HideFrameState marks the frame missing. Any other share state clears the flag
        // again.
        viewModel.getShareState().observe(this) { state -> isFrameMissing = state is HideFrameState }
        viewModel.getCacheState().observe(this) { state ->
            if (state is EditorSelection) {
                state.editorObject?.let { model ->
                    viewModel.config = model
                    when (state.editorType) {
                        EffectType.BLEND -> blendView.setBlendItem(model.blend)
                        EffectType.FILTER -> filterView.restoreFilter(model.filter)
                        else -> {}
                    }
                }
            }
        }
        viewModel.resultBitmap.observe(this) { sticker -> sticker?.let { callbackTV.onImageChanged(it) } }
        // The preview travels through MainApplication.instance.bitmap, not the intent. A null
        // preview only stops the progress state, and ShareActivity does not open.
        viewModel.getPreviewBitmap().observe(this) { bitmap ->
            viewModel.stopPreparing()
            bitmap ?: return@observe
            MainApplication.instance.bitmap = bitmap
            val intent = Intent(this, ShareActivity::class.java)
            // The share bundle uses the same "key_frame" key as the opening bundle.
            if (isFrameMissing) {
                intent.putExtra("key_bundle_share_frame", Bundle().apply { putParcelable("key_frame", moreFrame) })
            }
            startActivity(intent)
        }
    }

    /** The frame image goes over the slots; a changed frame keeps the photos already placed. */
    private fun showFrame(bitmap: android.graphics.Bitmap, isChange: Boolean) {
        viewModel.stopPreparing()
        // img_fg is nullable. Without it, the frame image is skipped, but applyTemplate still
        // runs.
        tvFrame.img_fg?.setImageBitmap(bitmap)
        tvFrame.applyTemplate(viewModel.getSelectedCategory(), isChange)
    }

    override fun onTextChanged(navigateModel: NavigateModel) {
        isForAll = true
        when (navigateModel.type) {
            NagivateType.FRAME -> {
                addViewFromBottom(frameView, false)
                // With category_frame, paged loading starts at page 0 and fills viewModel.items.
                // Without it, fetchFrames runs instead.
                val category = frameBundle?.getString("category_frame")
                if (category != null) viewModel.loadFramesByCategory(category, 0) else viewModel.fetchFrames()
            }
            NagivateType.FILTER -> {
                // The cached edit is requested before the panel opens, so a cache state it posts
                // can restore the panel's current choice.
                viewModel.loadCachedImage(false, EffectType.FILTER)
                addViewFromBottom(filterView, false)
            }
            NagivateType.BLEND -> {
                viewModel.loadCachedImage(false, EffectType.BLEND)
                addViewFromBottom(blendView, false)
            }
            // Text needs no panel. The canvas adds a new text item directly.
            NagivateType.TEXT -> callbackTV.onNewText()
            NagivateType.STICKER -> addViewFromBottom(stickerView, false)
            NagivateType.ADJUST -> openAdjust()
            else -> {}
        }
    }

    private fun onSlotAction(model: SubNavigateModel) {
        isForAll = false
        when (model.type) {
            // Close and Delete both remove the slot menu. Delete calls onClear first.
            SubNavigateType.CLOSE -> {
                callbackTV.onDeselect()
                removeViewBottom(slotView)
            }
            SubNavigateType.CHANGE -> pickPhoto(changeLauncher)
            SubNavigateType.SWAP -> callbackTV.onUpdate()
            // Flips use the zoom channel with scale 0 and a transform type, the same callback the
            // rotate panel uses.
            SubNavigateType.HORIZON -> callbackTV.onZoomUpdated(0f, TransformType.HORIZON)
            SubNavigateType.VERTICAL -> callbackTV.onZoomUpdated(0f, TransformType.VERTICAL)
            SubNavigateType.FILTER -> {
                viewModel.loadCachedImage(false, EffectType.FILTER)
                addViewFromBottom(filterView, true)
            }
            SubNavigateType.ADJUST -> openAdjust()
            SubNavigateType.ROTATE -> addViewFromBottom(rotateView, true)
            SubNavigateType.DELETE -> {
                callbackTV.onClear()
                removeViewBottom(slotView)
            }
            else -> {}
        }
    }

    private fun openAdjust() {
        // Adjust needs a selected touch frame. If getTouchFrame(false) returns null, nothing
        // opens.
        val touchFrame = callbackTV.getTouchFrame(false) ?: return
        adjustView.bind(touchFrame, callbackTV.getTemplates().toMutableList())
        addViewFromBottom(adjustView, !isForAll)
        // Runs after the panel is shown, so the panel marks the frame as the adjust target for the
        // current scope.
        adjustView.selectAdjustable(touchFrame, isForAll)
    }

    /**
     * Records viewModel.config for every slot when isForAll is true, else only for the slot at
     * getImageIndex(). For example, after a tap on slot 2 and Filter from its menu, the scope is
     * false and the index is 2.
     */
    private fun updateCache(effectType: EffectType) =
        viewModel.getBitmapManager().updateCache(viewModel.config, effectType, isForAll, viewModel.getImageIndex())

    private fun applyAdjust() {
        updateCache(EffectType.ADJUST)
        // Adjust changes reach the canvas through onLockChanged with the scope flag, not through a
        // dedicated adjust callback.
        callbackTV.onLockChanged(isForAll)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_editor, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow does not finish the screen directly. It shows the exit confirmation and
            // passes viewModel.isReady().
            android.R.id.home ->
                DialogHost.DialogHostDefaults.showExitConfirmation(this, this, viewModel.isReady())
            R.id.action_save -> {
                // The selection is cleared before rendering, so the canvas is captured with no
                // slot selected.
                callbackTV.onDeselect()
                // The result arrives later through the getPreviewBitmap observer, which opens
                // ShareActivity.
                viewModel.renderFrameBitmap(tvFrame)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // The bitmap store is shared by the editors: this frame's photos go with the screen.
        callbackTV.onRelease()
        super.onDestroy()
    }
}
