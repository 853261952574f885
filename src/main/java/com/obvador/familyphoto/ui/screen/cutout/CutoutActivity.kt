/*
 * Composes a cut-out foreground onto a background and lets the user add stickers, frames,
 * backgrounds, blur and effects before saving the result. init() reads the cutout type and
 * background from the intent, and initData() then asks the view model to load the cutout. Those
 * results come back through the LiveData observers in observeViewModel(), which pass them into the
 * TVCutout view through its callback. Bottom-bar actions arrive in onTextChanged(), which opens
 * panels, fragments or other screens, and their results return through three activity-result
 * launchers. Saving captures the TVCutout view after a short delay, and the view model's bitmap
 * output leads to the share screen once an interstitial has finished.
 */
package com.obvador.familyphoto.ui.screen.cutout

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Handler
import android.os.SystemClock
import android.view.Menu
import android.view.MenuItem
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import com.bumptech.glide.manager.SupportRequestManagerFragment
import com.obvador.familyphoto.MainApplication
import com.obvador.familyphoto.R
import com.obvador.familyphoto.base.callback.BackgroundType
import com.obvador.familyphoto.base.callback.BottomEditorAction
import com.obvador.familyphoto.base.callback.BottomEditorCallback
import com.obvador.familyphoto.image.cutout.CutoutType
import com.obvador.familyphoto.base.BaseStatefulActivity
import com.obvador.familyphoto.base.BitmapItem
import com.obvador.familyphoto.base.BaseActivity.TransitionType
import com.obvador.familyphoto.dialog.AnimatedViewHost
import com.obvador.familyphoto.dialog.DialogHost
import com.obvador.familyphoto.data.model.`object`.model.NagivateType
import com.obvador.familyphoto.data.model.`object`.model.NavigateModel
import com.obvador.familyphoto.data.remote.response.MoreFrame
import com.obvador.familyphoto.data.remote.response.MoreSticker
import com.obvador.familyphoto.databinding.ActivityCutoutBinding
import com.obvador.familyphoto.ui.customview.adjust.FrameCustomView
import com.obvador.familyphoto.ui.customview.adjust.NavigateView
import com.obvador.familyphoto.ui.customview.adjust.StylePanel
import com.obvador.familyphoto.ui.customview.template.TVCutout
import com.obvador.familyphoto.ui.screen.blurbg.BackgroundFragment
import com.obvador.familyphoto.ui.screen.blurbg.BottomLayoutBgBlurFragment
import com.obvador.familyphoto.ui.screen.cutout.effect.CutoutEffectActivity
import com.obvador.familyphoto.ui.screen.frame.listener.MoreFrameListener
import com.obvador.familyphoto.ui.screen.frame.listener.ResponseListener
import com.obvador.familyphoto.ui.screen.frame.listener.TextListener
import com.obvador.familyphoto.ui.screen.multiselector.MultiselectorActivity
import com.obvador.familyphoto.ui.screen.multiselector.ScreenType
import com.obvador.familyphoto.ui.screen.share.ShareActivity
import com.obvador.familyphoto.utils.MediaUtils
import com.obvador.familyphoto.utils.ViewUtils
import com.obvador.familyphoto.utils.ads.AdHelper
import com.obvador.familyphoto.utils.frameassets.EditorMenus
import com.obvador.familyphoto.utils.frameassets.FrameAssets
import com.obvador.familyphoto.utils.BindingAdapters.lastClickTime
import com.library.photo.frame.filter.FilterTools
import kotlinx.android.synthetic.main.activity_cutout.*
import com.library.photo.frame.collage.model.BackgroundResource
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.io.FileNotFoundException

/**
 * Serves as the navigate bar's listener, as the host that supplies panel containers (frameLayout,
 * overlayLayout, context), and as the callback for the background and blur panels.
 */
class CutoutActivity : BaseStatefulActivity<ActivityCutoutBinding, CutoutViewModel>(),
    TextListener, AnimatedViewHost, BottomEditorCallback {

    // A delegated property gets a JVM getter, which would clash with getViewModel().
    @get:JvmName("viewModelDelegate")
    private val viewModel: CutoutViewModel by viewModel()
    /**
     * Returns the delegated instance, so the base class and this class work on the same view
     * model.
     */
    override fun getViewModel(): CutoutViewModel = viewModel

    /**
     * Resolved on first use and then cached, so it must not be read before the layout has been
     * inflated.
     */
    private val callbackView by lazy { findViewById<TVCutout>(R.id.tv_cutout).callback }

    override fun getLayoutId(): Int {
        return R.layout.activity_cutout
    }

    /**
     * Built once, on the first STYLE action. It is added to the full-screen container and removed
     * again on a sticker response or on dismiss, and the save item is shown again after a
     * response.
     */
    private val stickerView: StylePanel by lazy {
        StylePanel(this).apply {
            val activity = this@CutoutActivity
            setupPanel(activity)
            stickerCallbackMain = object : ResponseListener {
                override fun onResponse(sticker: MoreSticker) {
                    removeViewFromFrame(stickerView, activity.container_full_without_toolbar)
                    viewModel.loadStickerOrRetry(activity, sticker) {
                    }
                    setSaveVisible(true)
                }

                override fun onRefresh() {
                }

                override fun onDismiss() {
                    removeViewFromFrame(stickerView, activity.container_full_without_toolbar)
                }
            }
        }
    }


    /**
     * Built once, on the first FRAME action, with the cutout frames from assets. The preselected
     * position comes from backgroundIndex as init() left it, or -1 when the intent gave no index.
     */
    private val frameView: FrameCustomView by lazy {
        val activity = this@CutoutActivity
        FrameCustomView(activity).apply {
            initFrame()
            val list = FrameAssets.loadCutoutFrames(activity.assets)
            setFrames(list, null, false)
            frameCallbackMain = object : MoreFrameListener {
                override fun onFrameLoaded(frame: MoreFrame?) {
                    removeViewBottom(frameView)
                }

                override fun onRetry() {
                    removeViewBottom(frameView)
                }

                override fun onFrameDownloaded(moreFrame: MoreFrame) {
                    // A downloaded frame is handed to the view model, which loads its bitmap.
                    activity.viewModel.loadFrameBitmap(activity, moreFrame)
                }
            }
            selectPosition(backgroundIndex ?: -1)
        }
    }

    /**
     * Default only; init() replaces it with the intent's key_cutout_type.
     */
    private var cutoutType: CutoutType = CutoutType.CUT_INSIDE
    /**
     * Stays null when the intent has no background path, which leaves the background panel's list
     * empty.
     */
    private var backgroundPath: String? = null
    private var backgroundIndex: Int? = null

    /**
     * On RESULT_OK the picked image is read from the application-wide
     * MainApplication.sInstance.bitmap, not from the result intent. A null bitmap is ignored.
     */
    private val addImageLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                MainApplication.sInstance.bitmap?.let { viewModel.setBitmap(it) }
            }
        }

    /**
     * Each index defaults to 0 when its extra is missing, and a 0 skips the lookup in its list.
     * For example, FILTER_INDEX 3 reads the fourth entry of FilterTools.buildFilterItems().
     */
    private val effectLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                result.data?.let { data ->
                    val filterIndex = data.getIntExtra("FILTER_INDEX", 0)
                    val borderIndex = data.getIntExtra("BORDER_INDEX", 0)
                    val blendIndex = data.getIntExtra("BLEND_INDEX", 0)
                    val lightFxIndex = data.getIntExtra("LIGHT_FX_INDEX", 0)
                    if (filterIndex != 0)
                        FilterTools.buildFilterItems()[filterIndex]
                    if (borderIndex != 0)
                        FrameAssets.getBlendFilters()[borderIndex]
                    if (blendIndex != 0)
                        EditorMenus.getOverlayBlendItems()[blendIndex]
                    if (lightFxIndex != 0)
                        EditorMenus.getLightFxBlendItems()[lightFxIndex]
                }
            }
        }
    /**
     * Requires a BottomLayoutBgBlurFragment to be attached under its TAG, because the cast is
     * non-nullable. A missing key_path extra leaves everything unchanged.
     */
    private val frameLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val subtitle = result.data?.getStringExtra("key_path")
                subtitle?.let {
                    this@CutoutActivity.subtitle = it
                    val blurBgFragment =
                        findFragmentByTag(BottomLayoutBgBlurFragment.TAG) as BottomLayoutBgBlurFragment
                    blurBgFragment.selectImage(it)
                }
            }
        }

    /**
     * The intent must carry key_cutout_type, because of extras!! and the non-null cast. The
     * background path and index may be absent and then stay null. initData() reads these fields,
     * so it depends on this method having run first.
     */
    private fun init() {
        intent?.apply {
            cutoutType = extras!!.get("key_cutout_type") as CutoutType
            backgroundPath = extras!!.get("key_path_background") as String?
            backgroundIndex = extras!!.get("key_index_background") as Int?
        }
        initRootClick()
        setupToolbar()
        addNavigateBar()
    }

    /**
     * Any tap on the root layout that no child consumes resets the cutout view's current state.
     */
    private fun initRootClick() {
        findViewById<RelativeLayout>(R.id.rlMain).setOnClickListener {
            callbackView.onReset()
        }
    }

    override fun initViews() {
        init()
    }

    override fun initData() {
        setupViews()
        // The view gets the view model's bitmap manager before loadCutout starts, so both share
        // one manager. A missing background index loads as 0.
        findViewById<TVCutout>(R.id.tv_cutout).bitmapManager = viewModel.bitmapManager
        viewModel.loadCutout(this, cutoutType, backgroundIndex ?: 0)
    }

    /**
     * Kept in adView so that onDestroy can detach and destroy the banner.
     */
    private fun initAds() {
        val adView = AdHelper.createBanner(this, ad_view_container)
        this.adView = adView
    }

    private fun setupViews() {
        initAds()
        observeViewModel()
    }

    /**
     * The bar reports its actions back to this activity through onTextChanged, and is placed in
     * overlayLayout (container_bottom_navigate).
     */
    private fun addNavigateBar() {
        val mainNavigateView = NavigateView(this).apply {
            navigateMainCallback = this@CutoutActivity
            setScreenType(ScreenType.CUTOUT)
        }
        addViewToOverlay(mainNavigateView)
    }

    override fun onEditorAction(direct: BottomEditorAction) {
    }

    override fun onBackgroundPreview(res: BackgroundResource) {
    }

    override fun onBackgroundSelected(backgroundResource: BackgroundResource?) {
        callbackView.onResult(backgroundResource)
    }

    /**
     * Clears the edited flag before every action, including unhandled types that fall to the else
     * branch.
     */
    override fun onTextChanged(navigateModel: NavigateModel) {
        viewModel.setEdited(false)
        when (navigateModel.type) {
            NagivateType.ADDPHOTO -> {
                val intent = MultiselectorActivity.createIntent(this)
                // CUTOUTADDIMAGE tells the picker to return a single image for this screen. The
                // result is handled by addImageLauncher.
                intent.putExtra("SCREEN_TYPE", ScreenType.CUTOUTADDIMAGE)
                addImageLauncher.launch(intent)
            }
            NagivateType.FRAME -> {
                addViewFromBottom(frameView, false)
            }
            NagivateType.STYLE -> {
                // The save item stays hidden while the sticker panel is open. tryRemoveFullView()
                // and the sticker response show it again.
                setSaveVisible(false)
                addViewToFrame(stickerView, container_full_without_toolbar)
            }
            NagivateType.BACKGROUND -> {
                showBackgroundPanel()
            }
            NagivateType.EFFECT -> {
                // The same guard protects saving. The view's currentIndex must reach frameIndex,
                // which counts as 1 when unset. For example, with frameIndex 2 and currentIndex 1,
                // only the require_face toast appears.
                if (callbackView.currentIndex < (viewModel.frameIndex.value ?: 1)) {
                    Toast.makeText(this, getString(R.string.require_face), Toast.LENGTH_SHORT)
                        .show()
                    return
                }
                // The reset is issued first, and the view is drawn 200 ms later, so the capture is
                // taken after the view has had time to redraw. A view with zero width or height
                // makes Bitmap.createBitmap throw.
                callbackView.onReset()
                Handler().postDelayed({
                    val b = Bitmap.createBitmap(
                        findViewById<TVCutout>(R.id.tv_cutout).width,
                        findViewById<TVCutout>(R.id.tv_cutout).height,
                        Bitmap.Config.ARGB_8888
                    )
                    val c = Canvas(b)
                    findViewById<TVCutout>(R.id.tv_cutout).draw(c)
                    // The snapshot goes to CutoutEffectActivity through the application-wide
                    // field, not through the intent.
                    MainApplication.sInstance.bitmap = b
                    val intent = Intent(this@CutoutActivity, CutoutEffectActivity::class.java)
                    effectLauncher.launch(intent)
                }, 200)
            }
            else -> {

            }
        }
    }

    /**
     * Opens the picker in ADDFRAME mode. The chosen path comes back through frameLauncher.
     */
    override fun onOpenGallery() {
        val intent = MultiselectorActivity.createIntent(this)
        intent.putExtra("SCREEN_TYPE", ScreenType.ADDFRAME)
        frameLauncher.launch(intent)
    }

    /**
     * Copies the blur values that onBlurChanged stored (path, progress) into the view model. Only
     * when the last blur request had refresh set does it also enable save, publish the subtitle
     * and clear enabled. It then drops any cached background resource and sets selectedColor to
     * -1, the same value onBackgroundChanged uses.
     */
    override fun onApplyBlur(alpha: Int, index: Int) {
        viewModel.alpha.value = alpha
        viewModel.blurImagePath.value = blurImagePath
        viewModel.blurProgress.value = blurProgress
        if (loading) {
            viewModel.saveEnabled.value = true
            viewModel.subtitle.value = subtitle
            viewModel.enabled.value = false
        }
        backgroundRes = null
        findViewById<TVCutout>(R.id.tv_cutout).cachingRes = null
        viewModel.selectedColor.value = -1
        viewModel.reset()
    }

    /**
     * Keeps the view's cached resource as backgroundRes. With changed=true, blur and alpha are
     * always cleared, the color is cleared unless the type is COLOR, and reset() runs unless the
     * type is COMMON. For example, changed=true with COLOR keeps the color but resets.
     */
    override fun onBackgroundChanged(changed: Boolean, typeBackground: BackgroundType) {
        backgroundRes = findViewById<TVCutout>(R.id.tv_cutout).cachingRes
        if (changed) {
            viewModel.blurImagePath.value = null
            viewModel.alpha.value = 0
        }
        if (typeBackground != BackgroundType.COLOR && changed) {
            viewModel.selectedColor.value = -1
        }
        if (typeBackground != BackgroundType.COMMON && changed) {
            viewModel.reset()
        }
        // Applies whatever the value of changed: a BACKGROUND choice while enabled restores the
        // blur defaults (progress 25, empty subtitle, save disabled, blurIndex 0).
        if (typeBackground == BackgroundType.BACKGROUND && viewModel.enabled.value == true) {
            viewModel.blurProgress.value = 25
            viewModel.subtitle.value = ""
            viewModel.saveEnabled.value = false
            viewModel.selectedColor.value = -1
            blurIndex = 0
        }
        // Mirrors five inherited fields into the view model, exactly as they are paired here.
        viewModel.xScale.value = selectedIndex
        viewModel.yScale.value = ratio
        viewModel.rotation.value = viewType
        viewModel.zoom.value = position
        viewModel.background.value = decoration
    }

    override fun onBlurChanged(
        imagePath: String?,
        colorIndex: Int,
        type: Int,
        refresh: Boolean
    ) {
        // A null path ignores the whole call. Otherwise the parameters are stored for a later
        // onApplyBlur (colorIndex as blurProgress, refresh as loading) before the bitmap is
        // loaded.
        imagePath?.let { path ->
            blurIndex = type
            blurProgress = colorIndex
            loading = refresh
            blurImagePath = path
            viewModel.loadBitmap(path, colorIndex, type, this)
        }
    }

    /**
     * Looked up on every access. Bottom panels such as frameView go into container_bottom.
     */
    override val frameLayout: FrameLayout
        get() = findViewById(R.id.container_bottom)

    override val overlayLayout: FrameLayout
        get() = findViewById(R.id.container_bottom_navigate)

    override val context: Context
        get() = this

    /**
     * Cutout results are routed by subtype. A TypedCutout passes no foreground for CUT_OUTSIDE,
     * passes its foreground for CUT_INSIDE and CUT_LOCAL, and is skipped for any other type.
     */
    private fun observeViewModel() {
        viewModel.cutout.observe(this) { result ->
            when (result) {
                is TypedCutout -> {
                    val type = result.cutoutType
                    val foreground: Bitmap? = when (type) {
                        CutoutType.CUT_OUTSIDE -> null
                        CutoutType.CUT_INSIDE, CutoutType.CUT_LOCAL -> result.foreground
                        else -> return@observe
                    }
                    callbackView.onComposed(foreground, type, result.bmpBackground)
                }
                is BackgroundCutout -> {
                    callbackView.onSaved(result.bmpBackground)
                }
                is ResultCutout -> {
                    viewModel.stopPreparing()
                }
                is BitmapCutout -> {
                    callbackView.onPreview(result.bitmap)
                }
            }
        }
        // Only BitmapItem states reach the view, together with their slot index. Other states are
        // ignored.
        viewModel.photoStateLiveData.observe(this) { state ->
            if (state is BitmapItem) {
                callbackView.onBitmapReady(state.bitmap, state.index)
            }
        }
        // A finished canvas also closes the sticker view if it sits in the bottom container.
        viewModel.resultBitmap.observe(this) { bitmap ->
            viewModel.stopPreparing()
            callbackView.onCanvasReady(bitmap)
            removeViewBottom(stickerView)
        }
        // Null values are ignored. A saved bitmap goes into the application-wide field for the
        // share screen, which opens only after the interstitial reports onFinished.
        viewModel.bitmap.observe(this) { bitmap ->
            viewModel.stopPreparing()
            if (bitmap != null) {
                MainApplication.sInstance.bitmap = bitmap
                DialogHost.DialogHostDefaults.showInterstitialAd(this, object : DialogHost.NavigationCallback {
                    override fun onFinished() {
                        startActivity(Intent(this@CutoutActivity, ShareActivity::class.java))
                        // Clears the value and marks the view model ready. That ready state is
                        // later passed to the exit confirmation.
                        viewModel.bitmap.value = null
                        viewModel.markReady()
                    }
                })
            }
        }
    }

    /**
     * Finds the toolbar's title TextView by matching its text to the toolbar title and gives it
     * the regular typeface. Only the first match changes, and with no match the typeface stays as
     * it is.
     */
    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val count = toolbar.childCount
        for (i in 0 until count) {
            val child = toolbar.getChildAt(i)
            if (child is TextView) {
                if (ViewUtils.isEqual(child.text.toString(), toolbar.title.toString())) {
                    child.typeface = ViewUtils.getRegularTypeface()
                    break
                }
            }
        }
    }

    /**
     * Returns false when an open StylePanel was closed (and save shown again), meaning the back
     * action is used up. Otherwise returns true, so the caller asks whether to exit.
     */
    private fun tryRemoveFullView(): Boolean {
        var needBack = true
        val count = container_full_without_toolbar.childCount
        for (i in 0 until count) {
            val child = container_full_without_toolbar.getChildAt(i)
            if (child is StylePanel) {
                removeViewFromFrame(stickerView, container_full_without_toolbar)
                setSaveVisible(true)
                needBack = false
                break

            }
        }
        return needBack
    }

    override fun onBackPressed() {
        // Glide's own lifecycle fragment does not count as an open screen
        val hasOpenFragment =
            supportFragmentManager.fragments.filter { it !is SupportRequestManagerFragment }.count() > 0
        // Any fragment other than Glide's pops the back stack. Otherwise the sticker panel closes
        // first, and only then is exit confirmed.
        if (hasOpenFragment) {
            supportFragmentManager.popBackStack()
        } else {
            val needBack = tryRemoveFullView()
            if (needBack)
                DialogHost.DialogHostDefaults.showExitConfirmation(this, this, viewModel.isReady())
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val menuInflater = menuInflater
        menuInflater.inflate(R.menu.menu_editor, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * The ad listener is cleared and the container emptied before the banner is destroyed, and the
     * cutout view is released before super.onDestroy().
     */
    override fun onDestroy() {
        adView?.setAdListener(null)
        ad_view_container.removeAllViews()
        adView?.destroy()
        callbackView.onRelease()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home behaves like back without the fragment check.
        if (item.itemId == android.R.id.home) {
            val needBack = tryRemoveFullView()
            if (needBack)
                DialogHost.DialogHostDefaults.showExitConfirmation(this, this, viewModel.isReady())
        } else if (item.itemId == R.id.action_save) {
            // lastClickTime is shared through BindingAdapters, so clicks recorded elsewhere count
            // too. For example, a save 600 ms after the last recorded click is ignored.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return true
            }
            if (callbackView.currentIndex < (viewModel.frameIndex.value ?: 1)) {
                Toast.makeText(this, getString(R.string.require_face), Toast.LENGTH_SHORT).show()
                return true
            }
            // Same reset-then-capture order as EFFECT, with a 100 ms delay. The capture runs only
            // when MediaUtils reports enough free storage.
            callbackView.onReset()
            Handler().postDelayed({
                try {
                    if (MediaUtils.checkFreeStorage(this@CutoutActivity)) {

                        val cutoutView = findViewById<TVCutout>(R.id.tv_cutout)
                        viewModel.captureCutoutView(cutoutView)
                    }
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                }
            }, 100)
            // Set when the capture is scheduled, even if the delayed storage check later skips it.
            lastClickTime = SystemClock.elapsedRealtime()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The list holds the intent's background path, or nothing. The fragment reports back through
     * onBackgroundSelected, onBlurChanged and the other callbacks here.
     */
    private fun showBackgroundPanel() {
        val background = mutableListOf<String>().apply {
            backgroundPath?.let { this.add(it) }
        }
        val fragment = BackgroundFragment.newInstance(background).apply {
            callback = this@CutoutActivity
        }
        addBottomFragment(
            fragment,
            "BottomLayoutBackgroundFragment", true,
            TransitionType.RIGHT
        )
    }

    /**
     * Requires the menu_editor menu to be inflated already, because findItem's result is used
     * without a null check.
     */
    fun setSaveVisible(isVisible: Boolean) {
        val saveItem = toolbar.menu.findItem(R.id.action_save)
        saveItem.isVisible = isVisible
    }

    /**
     * Clears the preparing state each time the screen returns to the foreground, for example after
     * the share or effect screen.
     */
    override fun onResume() {
        super.onResume()
        viewModel.stopPreparing()
    }
}
