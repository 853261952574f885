/*
 * Runs a collage editor screen where several photos are placed freely on one canvas. On start it
 * reads the image paths from the launching intent and asks the view model to decode them at the
 * TVFreeStyle container size. Once loaded, the bitmaps and matrices are handed to that view.
 * Editing panels (filter, blend, adjust, ratio, sticker, per-photo menu) are built lazily and slid
 * in and out of the bottom containers. Their callbacks write into viewModel.config and the shared
 * bitmap manager, then tell TVFreeStyle to redraw. The isForAll field is set by whichever bar was
 * tapped last and decides whether those edits reach every photo or only viewModel.selectedIndex.
 * Pickers and the crop screen answer through activity result launchers. Saving captures the
 * canvas, parks the bitmap in the application singleton and opens the share screen.
 */
package com.obvador.familyphoto.ui.screen.freestyle

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import com.bumptech.glide.manager.SupportRequestManagerFragment
import com.obvador.familyphoto.MainApplication
import com.obvador.familyphoto.R
import com.obvador.familyphoto.ViewIds
import com.obvador.familyphoto.base.callback.BackgroundType
import com.obvador.familyphoto.base.callback.BottomEditorAction
import com.obvador.familyphoto.base.callback.BottomEditorCallback
import com.obvador.familyphoto.dialog.AnimatedViewHost
import com.obvador.familyphoto.dialog.DialogHost
import com.obvador.familyphoto.base.BaseActivity
import com.obvador.familyphoto.base.BaseStatefulActivity
import com.obvador.familyphoto.base.BitmapItem
import com.obvador.familyphoto.data.model.AdjustParams
import com.obvador.familyphoto.data.model.brush.EffectType
import com.obvador.familyphoto.data.model.`object`.model.AdjustItem
import com.obvador.familyphoto.data.model.`object`.model.FilterType
import com.obvador.familyphoto.data.model.`object`.model.NagivateType
import com.obvador.familyphoto.data.model.`object`.model.NavigateModel
import com.obvador.familyphoto.data.model.`object`.model.RatioModel
import com.obvador.familyphoto.data.model.`object`.model.RatioType
import com.obvador.familyphoto.data.model.`object`.model.SubNavigateModel
import com.obvador.familyphoto.data.model.`object`.model.SubNavigateType
import com.obvador.familyphoto.data.remote.response.MoreSticker
import com.obvador.familyphoto.databinding.ActivityBinding2
import com.obvador.familyphoto.ui.customview.adjust.AdjustFilterView
import com.obvador.familyphoto.ui.customview.adjust.AdjustTintView
import com.obvador.familyphoto.ui.customview.adjust.AdjustView
import com.obvador.familyphoto.ui.customview.adjust.BlendAdjustView
import com.obvador.familyphoto.ui.customview.adjust.NavigatePanel
import com.obvador.familyphoto.ui.customview.adjust.NavigateView
import com.obvador.familyphoto.ui.customview.adjust.RatioView
import com.obvador.familyphoto.ui.customview.adjust.StickerView
import com.obvador.familyphoto.ui.customview.template.TVFreeStyle
import com.obvador.familyphoto.ui.customview.template.range.AdjustableView
import com.obvador.familyphoto.ui.screen.blurbg.BackgroundFragment
import com.obvador.familyphoto.ui.screen.blurbg.BottomBackgroundColorFragment
import com.obvador.familyphoto.ui.screen.blurbg.BottomCommonFragment
import com.obvador.familyphoto.ui.screen.blurbg.BottomLayoutBgBlurFragment
import com.obvador.familyphoto.ui.screen.crop.CropActivity
import com.obvador.familyphoto.ui.screen.frame.EditorSelection
import com.obvador.familyphoto.ui.screen.frame.listener.BlendListener
import com.obvador.familyphoto.ui.screen.frame.listener.FilterListener
import com.obvador.familyphoto.ui.screen.frame.listener.FrameActionListener
import com.obvador.familyphoto.ui.screen.frame.listener.ResponseListener
import com.obvador.familyphoto.ui.screen.frame.listener.StickerListener
import com.obvador.familyphoto.ui.screen.frame.listener.TemplateListener
import com.obvador.familyphoto.ui.screen.frame.listener.TextListener
import com.obvador.familyphoto.ui.screen.multiselector.MultiselectorActivity
import com.obvador.familyphoto.ui.screen.multiselector.ScreenType
import com.obvador.familyphoto.ui.screen.share.ShareActivity
import com.obvador.familyphoto.ui.screen.font.TextFragment
import com.obvador.familyphoto.utils.MediaUtils
import com.obvador.familyphoto.utils.ViewUtils
import com.obvador.familyphoto.utils.ads.loadBannerAd
import com.obvador.familyphoto.utils.BindingAdapters.lastClickTime
import com.library.photo.frame.customview.imagezoom.TransformType
import com.library.photo.frame.filter.BlendItem
import com.library.photo.frame.filter.BlendType
import com.library.photo.frame.filter.FilterItem
import org.koin.androidx.viewmodel.ext.android.viewModel
import com.library.photo.frame.collage.model.BackgroundResource
import java.io.FileNotFoundException

/**
 * AnimatedViewHost supplies the bottom and overlay containers used by addViewFromBottom and
 * addViewToOverlay, and TextListener delivers taps on the main bar to onTextChanged.
 */
class FreeStyleActivity : BaseStatefulActivity<ActivityBinding2, FreeStyleViewModel>(), AnimatedViewHost, BottomEditorCallback, TextListener {
    /**
     * Without this JVM name the property getter would be compiled as getViewModel() and clash with
     * the getViewModel() override below, so it is renamed.
     */
    @get:JvmName("freeStyleViewModel")
    private val viewModel: FreeStyleViewModel by viewModel()
    /**
     * Resolved on first use, so it may only be touched after the layout is inflated; later uses
     * reuse the same callback object instead of looking the view up again.
     */
    private val callbackTV by lazy { findViewById<TVFreeStyle>(ViewIds.tv_freestyle).callback }
    /**
     * Holds the bottom edge of the last visible display frame, not a height; the global layout
     * listener compares against it to skip layouts where the frame did not move.
     */
    var keyboardHeight = 0
    /** Whether filter, blend and adjust go to every photo (main bar) or only to the selected one (per-photo menu). */
    var isForAll = false
    /**
     * Built on first use; the sticker provider for the current isForAll() is bound only when it is
     * non-null, otherwise the panel starts unbound and relies on the later selectAdjustable calls.
     */
    private val adjustView by lazy {
        AdjustView(this).apply {
            callbackTV.getStickerProvider(isForAll())?.let { adjustable ->
                bind(adjustable, callbackTV.getTemplates())
            }
            adjustCallbackMain = object : FrameActionListener {
                override fun onSelect(item: AdjustItem?) {
                    removeViewBottom(this@apply)
                }

                // The tint sub-panel is stacked above the adjust panel while tinting is on and
                // removed when it is switched off.
                override fun onToggle(tintView: AdjustTintView, isEnabled: Boolean) {
                    if (isEnabled) {
                        addViewFromBottom(tintView, true)
                    } else if (!isEnabled) {
                        removeViewBottom(tintView)
                    }
                }

                // Maps the chosen adjustment onto config.adjust: DEFAULT clears every entry, the
                // single-value types store value with a null second field, and the two tint types
                // keep both values, so TINTHL with value 40 and value2 3 becomes AdjustParams(40,
                // 3). Types not listed leave the map unchanged but still trigger the re-apply
                // below; a null adjust map stores nothing.
                override fun onReplace(value: Int, adjustModel: AdjustItem, value2: Int) {
                    viewModel.apply {
                        when (adjustModel.adjustType) {
                            FilterType.DEFAULT -> {
                                config.adjust?.clear()
                            }

                            FilterType.CONTRAST,
                            FilterType.SATURATION,
                            FilterType.FADE,
                            FilterType.HIGHLIGHT,
                            FilterType.SHADOW,
                            FilterType.HUE,
                            FilterType.VIGNETTE,
                            FilterType.SHARPEN,
                            FilterType.GRAIN,
                            FilterType.WARM,
                            FilterType.BRIGHTEN -> {
                                config.adjust?.put(adjustModel.adjustType, AdjustParams(value, null))
                            }

                            FilterType.TINTSD, FilterType.TINTHL -> {
                                config.adjust?.put(adjustModel.adjustType, AdjustParams(value, value2))
                            }

                            else -> {}
                        }
                        // The full config is re-applied after every change, either to all images
                        // or only to selectedIndex, depending on isForAll().
                        bitmapManager.updateCache(
                            config,
                            EffectType.ADJUST,
                            isForAll(),
                            selectedIndex
                        )
                        // The cache update has to happen before applyAdjust so the view redraws
                        // from the updated cache.
                        this@FreeStyleActivity.findViewById<TVFreeStyle>(ViewIds.tv_freestyle).applyAdjust(isForAll())
                    }

                }

                // Only the TINTHL entry is dropped on close; TINTSD and the other stored
                // adjustments stay in config and are re-applied.
                override fun onClose() {
                    viewModel.apply {
                        config.adjust?.remove(FilterType.TINTHL)
                        bitmapManager.updateCache(
                            config,
                            EffectType.ADJUST,
                            isForAll(),
                            selectedIndex
                        )
                        this@FreeStyleActivity.findViewById<TVFreeStyle>(ViewIds.tv_freestyle).applyAdjust(isForAll())
                    }
                }
            }
        }
    }

    /**
     * The filter list is set up with this activity before the listener is attached, so the first
     * selection already reaches onFilterChanged.
     */
    private val filterView by lazy {
        AdjustFilterView(this).apply {
            initAdjust(this@FreeStyleActivity)
            filterCallbackMain = object : FilterListener {
                override fun onFilterSelected(filterItem: FilterItem?) {
                    removeViewBottom(this@apply)
                }

                // The filter is written into config before updateCache, because the cache is
                // rebuilt from the whole config, not from filterItem alone.
                override fun onFilterChanged(pos: Int, filterItem: FilterItem) {
                    viewModel.apply {
                        config.filter = filterItem
                        bitmapManager.updateCache(
                            config,
                            EffectType.FILTER,
                            isForAll,
                            selectedIndex
                        )
                    }
                    callbackTV.onFilterUpdated(isForAll, filterItem)
                }

                override fun onCancel() {
                    removeViewBottom(this@apply)
                }

            }
        }
    }

    /**
     * Blend changes go straight to the view; neither config nor the bitmap cache is touched here,
     * so the cacheStateLive observer is the only place blendView is restored from config.
     */
    private val blendView by lazy {
        BlendAdjustView(this).apply {
            setUpListeners(BlendType.BLEND)
            blendCallbackMain = object : BlendListener {
                override fun onBlendChanged(pos: Int, item: BlendItem?) {
                    callbackTV.onBlendUpdated(isForAll, item)
                }

                override fun onBlendSelected(item: BlendItem?) {
                    removeViewBottom(this@apply)
                }

                override fun onDismiss() {
                    removeViewBottom(this@apply)
                }

            }
        }
    }
    /**
     * ratioCallbackMain is assigned before bind, so bind receives the listener object rather than
     * an unset value.
     */
    private val ratioView by lazy {
        RatioView(this).apply {
            ratioCallbackMain = object : StickerListener {
                // Only the ratio type is forwarded; the canvas works out its own size from it.
                override fun onStickerSelected(ratioModel: RatioModel) {
                    callbackTV.onRatioChanged(ratioModel.type)
                }

                override fun onDismiss() {
                    removeViewBottom(this@apply)
                }
            }
            bind(ratioCallbackMain, this@FreeStyleActivity)
        }
    }
    /**
     * Remote stickers are loaded through loadStickerOrRetry, while onRefresh opens the gallery
     * picker, whose chosen file comes back through stickerPickLauncher.
     */
    private val stickerView by lazy {
        StickerView(this).apply {
            setup(this@FreeStyleActivity)
            stickerCallbackMain = object : ResponseListener {
                override fun onResponse(sticker: MoreSticker) {
                    viewModel.loadStickerOrRetry(
                        this@FreeStyleActivity, sticker
                    ) {

                    }
                }

                override fun onRefresh() {
                    MultiselectorActivity.createIntent(this@FreeStyleActivity).apply {
                        putExtra(
                            "SCREEN_TYPE",
                            ScreenType.ADDFRAME
                        )
                    }.also { pickerIntent -> stickerPickLauncher.launch(pickerIntent) }
                }

                override fun onDismiss() {
                    removeViewBottom(this@apply)
                }
            }
        }
    }

    /**
     * Per-photo menu shown by the stickerStateLive observer when a photo is selected; each action
     * applies only to viewModel.selectedIndex.
     */
    private val navigateView by lazy {
        NavigatePanel(this@FreeStyleActivity).apply {
            setScreenType(ScreenType.FREESTYLE)
            navigateMainCallback = object : TemplateListener {
                override fun onTemplateSelected(navigateModel: SubNavigateModel) {
                    // Any navigate action clears the edited flag (setEdited(false)) before it is handled.
                    viewModel.setEdited(false)
                    // The per-photo menu edits the selected photo only.
                    isForAll = false
                    when (navigateModel.type) {
                        // onRefreshed runs before the panel is removed, so the canvas drops its
                        // selection while the menu is still attached.
                        SubNavigateType.CLOSE -> {
                            callbackTV.onRefreshed()
                            removeViewBottom(this@apply)
                            // Closing the panel deselects everything and switches enabled back
                            // to true, undoing the false set when an item was selected.
                            enabled = true
                        }

                        // The panel is shown first and openEditor follows; the cacheStateLive
                        // observer handles any EditorSelection it posts and restores the filter
                        // for the selected photo.
                        SubNavigateType.FILTER -> {
                            addViewFromBottom(filterView, true)
                            viewModel.openEditor(
                                isForAll,
                                EffectType.FILTER
                            )
                        }

                        // The cast requires the provider for the selected photo to be an
                        // AdjustableView; a null or different provider makes the cast throw
                        // instead of opening the panel.
                        SubNavigateType.ADJUST -> {
                            addViewFromBottom(adjustView, true)
                            adjustView.selectAdjustable(
                                callbackTV.getStickerProvider(isForAll) as AdjustableView,
                                isForAll
                            )
                        }


                        SubNavigateType.HORIZON -> {
                            callbackTV.onZoomSet(TransformType.HORIZON)
                        }

                        SubNavigateType.VERTICAL -> {
                            callbackTV.onZoomSet(TransformType.VERTICAL)
                        }

                        // The chosen path comes back through subSlotLauncher and replaces the
                        // photo in the selected slot.
                        SubNavigateType.CHANGE -> {
                            MultiselectorActivity.createIntent(this@FreeStyleActivity).apply {
                                putExtra(
                                    "SCREEN_TYPE",
                                    ScreenType.ADDFRAME
                                )
                            }.also { pickerIntent ->
                                subSlotLauncher.launch(pickerIntent)
                            }
                        }

                        SubNavigateType.CUT -> {
                            // Without a bitmap at selectedIndex nothing happens. The bitmap goes
                            // through the application singleton, and stickerCropLauncher reads the
                            // cropped result back from it as newBitmap.
                            viewModel.bitmapManager.getBitmapAt(viewModel.selectedIndex)?.let { bmp ->
                                MainApplication.sInstance.setOldBitmap(bmp)
                                Intent(
                                    this@FreeStyleActivity,
                                    CropActivity::class.java
                                ).also { cropIntent ->
                                    stickerCropLauncher.launch(cropIntent)
                                }
                            }
                        }

                        else -> {}
                    }
                }
            }
        }
    }

    /**
     * Paths from the "key_list_path" extra; null when the extra is missing, in which case no
     * bitmaps are loaded. The list is also handed to the background fragment.
     */
    private var pathList: List<String>? = null

    /**
     * Result of the gallery opened by onOpenGallery; the cast expects BottomLayoutBgBlurFragment
     * to still be attached under its TAG when the picker returns.
     */
    private val backgroundLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // The path is kept on the activity first, so onApplyBlur can later copy it into
                // the view model.
                result.data?.getStringExtra("key_path")?.let { path ->
                    blurImagePath = path
                    val fragment =
                        findFragmentByTag(BottomLayoutBgBlurFragment.TAG) as BottomLayoutBgBlurFragment
                    fragment.selectImage(path)
                }
            }
        }
    /**
     * A picked file is wrapped in a MoreSticker with id "0" and the path as imgUrl, so a local
     * image passes through the same loadSticker call that handles listed stickers.
     */
    private val stickerPickLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val data: Intent? = result.data
                data?.getStringExtra("key_path")?.run {
                    viewModel.loadSticker(
                        this@FreeStyleActivity, MoreSticker("0", imgUrl = this)
                    )
                }
            }
        }

    private val subSlotLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val data: Intent? = result.data
                data?.getStringExtra("key_path")?.run {
                    callbackTV.onPhotoPicked(this)
                }
            }
        }
    /**
     * Only the newBitmap left in the application singleton by the crop screen is used; if it is
     * null, a successful result still changes nothing.
     */
    private val stickerCropLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                MainApplication.sInstance.newBitmap?.let { bmp ->
                    callbackTV.onImageSet(bmp)
                }
            }
        }
    /**
     * Returns the same instance as the renamed property, so the base class and this activity share
     * one view model.
     */
    override fun getViewModel() = viewModel

    override fun getLayoutId(): Int = R.layout.activity_freestyle

    override fun initViews() {
        init()
    }

    /**
     * Order matters: the layout listener and toolbar are set, the ratio is forced to FREE, and
     * only then is the container size read and passed to loadBitmaps as the decode size.
     */
    private fun init() {
        intent?.let {
            pathList = it.getStringArrayListExtra("key_list_path")
            pathList?.get(0)
        }
        setupMainLayout()
        setupToolbar()
        callbackTV.onRatioChanged(RatioType.FREE)
        pathList?.let { list ->
            viewModel.loadBitmaps(
                this,
                list,
                findViewById<TVFreeStyle>(ViewIds.tv_freestyle).containerWidth,
                findViewById<TVFreeStyle>(ViewIds.tv_freestyle).containerHeight
            )
        }
    }

    /**
     * A tap on the empty area around the canvas clears the current edit and closes the per-photo
     * menu, the same as tapping outside a photo.
     */
    private fun setupMainLayout() {
        setupKeyboardListener()
        findViewById<RelativeLayout>(ViewIds.rlMain).setOnClickListener {
            findViewById<TVFreeStyle>(ViewIds.tv_freestyle).clearCurrentEdit()
            hideNavigateView()
        }
    }

    /**
     * The loop returns at the first TextView whose text matches the toolbar title, so only the
     * title view gets the regular typeface.
     */
    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Apply the title typeface to the toolbar's title text view
        for (i in 0 until findViewById<Toolbar>(ViewIds.toolbar).childCount) {
            val view = findViewById<Toolbar>(ViewIds.toolbar).getChildAt(i)
            if (view is TextView && ViewUtils.isEqual(
                    view.text.toString(),
                    findViewById<Toolbar>(ViewIds.toolbar).title.toString()
                )
            ) {
                view.typeface = ViewUtils.getRegularTypeface()
                return
            }
        }
    }

    /**
     * Called from initData, so every observer is registered only after the bitmap manager has been
     * shared with TVFreeStyle.
     */
    private fun setupViews() {
        initAdView()
        observeViewModel()
        observeLoading()
        observeStickerBitmap()
    }

    private fun initAdView() {
        adView = loadBannerAd(this, findViewById<FrameLayout>(ViewIds.ad_view_container))
    }

    /**
     * Each emission starts the preparing state whatever value it carries; stopPreparing is left to
     * the loaded, capture and sticker observers and to onResume.
     */
    private fun observeLoading() {
        viewModel.apply {
            loading.observe(this@FreeStyleActivity) {
                startPreparing()
            }
        }
    }

    private fun observeViewModel() {
        viewModel.apply {
            // FreestyleIndexed means a photo was tapped. One popBackStack is issued per open
            // background-type fragment, so two such fragments cause two pops. The selection is
            // then stored, the main bar is disabled, the per-photo menu is shown and a visible
            // adjust panel is rebound to the new photo.
            stickerStateLive.observe(this@FreeStyleActivity) { state ->
                if (state is FreestyleIndexed) {
                    val fragments = supportFragmentManager.fragments.filter {
                        it is BackgroundFragment || it is BottomBackgroundColorFragment
                                || it is BottomCommonFragment || it is BottomLayoutBgBlurFragment
                    }
                    if (fragments.isNotEmpty()) {
                        fragments.forEach { _ -> supportFragmentManager.popBackStack() }
                    }
                    setEdited(false)
                    selectedIndex = state.index
                    this@FreeStyleActivity.enabled = false
                    addViewFromBottom(navigateView, false)
                    if (adjustView.visibility == View.VISIBLE) {
                        adjustView.selectAdjustable(
                            callbackTV.getStickerProvider(isForAll) as AdjustableView,
                            isForAll
                        )
                    }
                    openEditor(isForAll, EffectType.FILTER)
                } else if (state is FreestyleDefault) {
                    hideNavigateView()
                }
            }
            // The initial load ends here: preparing stops and the canvas receives the decoded
            // bitmaps with their matrices in matching order.
            stateLive.observe(this@FreeStyleActivity) { state ->
                if (state is FreeStyleLoadedState) {
                    stopPreparing()
                    callbackTV.onLayoutChanged(state.listBitmapSrc, state.listMatrixModel)
                }
            }
            // Restores config from the cached editor object and pushes the stored blend or filter
            // back into its panel, so reopening an editor shows the photo's earlier choice; a null
            // editorObject leaves config unchanged.
            cacheStateLive.observe(this@FreeStyleActivity) { state ->
                if (state is EditorSelection) {
                    state.editorObject?.let { model ->
                        config = model
                        when (state.editorType) {
                            EffectType.BLEND -> blendView.setBlendItem(model.blend)
                            EffectType.FILTER -> filterView.restoreFilter(model.filter)
                            else -> {}
                        }
                    }
                }
            }
            items.observe(this@FreeStyleActivity) { }
            // Single bitmaps that finish after the initial load are placed into the canvas at
            // their own index.
            photoStateLiveData.observe(this@FreeStyleActivity) { state ->
                if (state is BitmapItem) {
                    callbackTV.onBitmapReady(state.bitmap, state.index)
                }
            }
            // Result of captureView. The bitmap is stored in the application singleton for the
            // share screen. Clearing bitmapLive after navigating keeps a later observer from
            // receiving the same bitmap and opening the share screen again. A null value only
            // stops the preparing state.
            bitmapLive.observe(this@FreeStyleActivity) { bitmap ->
                stopPreparing()
                if (bitmap != null) {
                    MainApplication.sInstance.bitmap = bitmap
                    DialogHost.DialogHostDefaults.showInterstitialAd(this@FreeStyleActivity, object : DialogHost.NavigationCallback {
                        override fun onFinished() {
                            startActivity(Intent(this@FreeStyleActivity, ShareActivity::class.java))
                            viewModel.bitmapLive.value = null
                            viewModel.markReady()
                        }
                    })
                }
            }
        }
    }

    /**
     * Decoded stickers end the preparing state and are placed on the canvas as a new item.
     */
    private fun observeStickerBitmap() {
        viewModel.apply {
            resultBitmap.observe(this@FreeStyleActivity) { bitmap ->
                stopPreparing()
                callbackTV.onImageReady(bitmap)
            }
        }
    }

    /**
     * Copies the blur state kept on the activity into the view model. The save, subtitle and
     * enabled values change only when the last onBlurChanged call passed added as true. The
     * background resource and the canvas cachingRes are cleared, selectedColor is set to -1 and
     * reset() runs.
     */
    override fun onApplyBlur(position: Int, level: Int) {
        viewModel.apply {
            alpha.value = position
            blurImagePath.value = this@FreeStyleActivity.blurImagePath
            blurProgress.value = this@FreeStyleActivity.blurProgress
            if (this@FreeStyleActivity.loading) {
                saveEnabled.value = true
                subtitle.value = this@FreeStyleActivity.subtitle
                enabled.value = false
            }
            this@FreeStyleActivity.backgroundRes = null
            findViewById<TVFreeStyle>(ViewIds.tv_freestyle).cachingRes = null
            selectedColor.value = -1
            reset()
        }
    }

    /**
     * A null path is ignored; otherwise the index, level, added flag and path are kept on the
     * activity for onApplyBlur before the blurred bitmap is requested.
     */
    override fun onBlurChanged(path: String?, level: Int, index: Int, added: Boolean) {
        path?.let { title ->
            this@FreeStyleActivity.blurIndex = index
            this@FreeStyleActivity.blurProgress = level
            this@FreeStyleActivity.loading = added
            this@FreeStyleActivity.blurImagePath = title
            viewModel.loadBitmap(
                path, level, index, this@FreeStyleActivity
            )
        }
    }

    /**
     * The picked image returns through backgroundLauncher, which hands it to the blur fragment.
     */
    override fun onOpenGallery() {
        MultiselectorActivity.createIntent(this@FreeStyleActivity).apply {
            putExtra(
                "SCREEN_TYPE",
                ScreenType.ADDFRAME
            )
        }.also { pickerIntent -> backgroundLauncher.launch(pickerIntent) }

    }

    override fun onEditorAction(direct: BottomEditorAction) {
    }

    /**
     * Bottom panels are stacked in container_bottom, while the main navigation bar lives in
     * container_bottom_navigate through addViewToOverlay.
     */
    override val frameLayout: FrameLayout
        get() = findViewById(ViewIds.container_bottom)
    override val overlayLayout: FrameLayout
        get() = findViewById(ViewIds.container_bottom_navigate)
    override val context: Context
        get() = this@FreeStyleActivity

    /**
     * The canvas gets the view model's bitmap manager before any observer runs, so the view and
     * the editor callbacks read and write one shared cache.
     */
    override fun initData() {
        findViewById<TVFreeStyle>(ViewIds.tv_freestyle).bitmapManager = viewModel.bitmapManager
        setupViews()
        initNavigateView()
        viewModel.loadFilters(this)
    }

    /**
     * Main bar for edits across all photos; its taps reach onTextChanged through this activity.
     */
    private fun initNavigateView() {
        NavigateView(this).apply {
            navigateMainCallback = this@FreeStyleActivity
            setScreenType(ScreenType.FREESTYLE)
        }.also {
            addViewToOverlay(it)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_editor, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onBackgroundSelected(res: BackgroundResource?) {
        callbackTV.onResult(res)
    }

    override fun onBackgroundPreview(res: BackgroundResource) {

    }

    /**
     * The home button asks for exit confirmation, passing whether the view model reports ready,
     * and save is handled below; both cases still fall through to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                DialogHost.DialogHostDefaults.showExitConfirmation(this, this@FreeStyleActivity, viewModel.isReady())
            }

            // lastClickTime is shared through BindingAdapters, so the one-second window also
            // counts taps recorded elsewhere; a tap at 5000 ms blocks one at 5600 ms but not one
            // at 6100 ms.
            R.id.action_save -> {
                // Ignore repeated save taps within one second
                val now = SystemClock.elapsedRealtime()
                if (now - lastClickTime < 1000L) {
                    return true
                }
                callbackTV.onRefreshed()
                if (navigateView.visibility == View.VISIBLE) hideNavigateView()
                // captureView runs 100 ms later on the main thread, after the deselect and menu
                // removal above; it is skipped when checkFreeStorage returns false.
                Handler().postDelayed({
                    try {
                        if (MediaUtils.checkFreeStorage(this)) {
                            viewModel.captureView(
                                findViewById<TVFreeStyle>(ViewIds.tv_freestyle)
                            )

                        }
                    } catch (fileNotFoundException: FileNotFoundException) {
                        // A FileNotFoundException from the storage check or capture is only
                        // printed. No capture result arrives, so bitmapLive does not fire.
                        fileNotFoundException.printStackTrace()
                    }
                }, 100)
                lastClickTime = SystemClock.elapsedRealtime()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * When loadBg is true the blur path is cleared and alpha set to 0. selectedColor is reset
     * unless the type is COLOR, and reset() runs unless it is COMMON, so COLOR with loadBg keeps
     * the color but resets the rest. A BACKGROUND change while enabled is true also restores blur
     * progress to 25 and sets blurIndex to 0.
     */
    override fun onBackgroundChanged(loadBg: Boolean, typeBackground: BackgroundType) {
        // The canvas cachingRes is saved on the activity before any view model value changes.
        backgroundRes = findViewById<TVFreeStyle>(ViewIds.tv_freestyle).cachingRes
        viewModel.apply {
            if (loadBg) {
                blurImagePath.value = null
                alpha.value = 0
            }

            if (typeBackground != BackgroundType.COLOR && loadBg) {
                selectedColor.value = -1
            }

            if (typeBackground != BackgroundType.COMMON && loadBg) {
                reset()
            }

            if ((typeBackground == BackgroundType.BACKGROUND && enabled.value == true)) {
                blurProgress.value = 25
                subtitle.value = ""
                saveEnabled.value = false
                selectedColor.value = -1
                this@FreeStyleActivity.blurIndex = 0
            }
            // These values are copied from the activity on every call, including the blurIndex
            // reset above.
            position.value = this@FreeStyleActivity.blurIndex
            rotation.value = this@FreeStyleActivity.ratio.toInt()
            scale.value = this@FreeStyleActivity.viewType
            border.value = this@FreeStyleActivity.position
            frameItem.value = this@FreeStyleActivity.decoration
        }
    }

    /**
     * A main-bar tap switches edits to every photo. When countEdited() is 0, only the
     * require_image toast appears and no panel opens.
     */
    override fun onTextChanged(navigateModel: NavigateModel) {
        viewModel.setEdited(false)
        // The main bar edits every photo.
        isForAll = true
        if (viewModel.bitmapManager.countEdited() == 0) {
            Toast.makeText(
                this@FreeStyleActivity, getString(R.string.require_image), Toast.LENGTH_SHORT
            ).show()
        } else {
            when (navigateModel.type) {
                NagivateType.BACKGROUND -> {
                    showBackgroundFragment()
                }

                // Re-enables the main bar before opening the filter panel, since selecting a photo
                // earlier set it to false.
                NagivateType.FILTER -> {
                    enabled = true
                    addViewFromBottom(filterView, false)

                }

                NagivateType.RATIO -> {
                    addViewFromBottom(ratioView, false)
                }

                NagivateType.TEXT -> {
                    callbackTV.onNewText()
                }

                NagivateType.STICKER -> {
                    addViewFromBottom(stickerView, false)
                }

                NagivateType.ADJUST -> {
                    addViewFromBottom(adjustView, false)
                    adjustView.selectAdjustable(
                        callbackTV.getStickerProvider(isForAll) as AdjustableView,
                        isForAll
                    )
                }

                else -> {}
            }
        }

    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Glide adds an invisible SupportRequestManagerFragment to the activity; it is left out of the
     * count so its presence alone never turns back into a pop instead of the exit dialog.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.fragments.filter { it !is SupportRequestManagerFragment }.size > 0) {
            supportFragmentManager.popBackStack()
        } else {
            DialogHost.DialogHostDefaults.showExitConfirmation(this, this@FreeStyleActivity, viewModel.isReady())
        }
    }

    /**
     * A restored activity may carry a preparing state from before recreation, so it is stopped
     * here and again in onResume.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        viewModel.stopPreparing()
    }

    override fun onResume() {
        super.onResume()
        viewModel.stopPreparing()
    }

    /**
     * adjustView is lazy, so calling clearViews here builds it if it was never opened. Canvas
     * resources are released before the activity is torn down.
     */
    override fun onDestroy() {
        adjustView.clearViews()
        callbackTV.onRelease()
        // The listener is dropped before the banner is removed and destroyed, so no ad
        // callback reaches a destroyed activity.
        adView?.adListener = null
        findViewById<FrameLayout>(ViewIds.ad_view_container).removeAllViews()
        adView?.destroy()
        super.onDestroy()
    }

    /**
     * Public so other callers can close the per-photo menu; it is a no-op when the menu is not
     * visible.
     */
    fun hideNavigateView() {
        // The visibility check keeps enabled = true from firing when no navigate panel is
        // shown.
        if (navigateView.visibility == View.VISIBLE) {
            removeViewBottom(navigateView)
            enabled = true
        }
    }

    override fun addViewToOverlay(view: View) = super.addViewToOverlay(view)
    override fun removeViewBottom(view: View) = super.removeViewBottom(view)

    // Passes the keyboard height to the text panel whenever the visible frame changes
    fun setupKeyboardListener() {
        // The keyboard height is the root view height minus the navigation bar minus the visible
        // frame bottom, for example 2400 - 120 - 1380 = 900. When the keyboard closes and the
        // bottom returns to 2280, the result is 0. Only the first attached TextFragment is told.
        findViewById<FrameLayout>(ViewIds.container).viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val r = Rect()
                findViewById<FrameLayout>(ViewIds.container).getWindowVisibleDisplayFrame(r)
                if (keyboardHeight == r.bottom) {
                    return
                }
                val heightDiff =
                    findViewById<FrameLayout>(ViewIds.container).rootView.height - ViewUtils.getNavigationBarHeight(
                        windowManager
                    ) - r.bottom
                val textFragments =
                    supportFragmentManager.fragments.filterIsInstance<TextFragment>()
                if (textFragments.isNotEmpty()) {
                    textFragments[0].onKeyboardHeightChanged(heightDiff)
                }
                keyboardHeight = r.bottom
            }
        })
    }

    /**
     * The fragment gets the image paths so it can offer them as blur sources, and its callback
     * points at this activity so background and blur events come back here.
     */
    fun showBackgroundFragment() {
        BackgroundFragment.newInstance(pathList).apply {
            callback = this@FreeStyleActivity
        }.also {
            addBottomFragment(
                it, "BottomLayoutBackgroundFragment", true, BaseActivity.TransitionType.RIGHT
            )
        }
    }


}
