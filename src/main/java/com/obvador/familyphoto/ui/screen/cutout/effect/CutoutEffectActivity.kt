/*
 * Shows one cutout in a TVCutoutEffect view, lists effect choices in a four-column grid, and opens
 * a filter or blend bottom sheet for the chosen choice. Sheet changes go to the view's callback,
 * while the view model's cutoutLiveData supplies the preview bitmap or asks for the blend list to
 * be reset. Saving deselects the view, waits 100 ms, checks free storage and hands the view to the
 * view model; when bitmapLiveData then emits a bitmap, it is stored on the application, an
 * interstitial is shown and the share screen opens. In init(), cutoutEffectCallback must be set
 * before colorAdapter is first read, and the bitmap manager is attached before the view model
 * loads anything.
 */
package com.obvador.familyphoto.ui.screen.cutout.effect

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.SystemClock
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.manager.SupportRequestManagerFragment
import com.obvador.familyphoto.MainApplication
import com.obvador.familyphoto.R
import com.obvador.familyphoto.ViewIds
import com.obvador.familyphoto.base.BaseStatefulActivity
import com.obvador.familyphoto.dialog.AnimatedViewHost
import com.obvador.familyphoto.dialog.DialogHost
import com.obvador.familyphoto.data.model.brush.EffectType
import com.obvador.familyphoto.data.model.`object`.model.CutoutEffectModel
import com.obvador.familyphoto.data.model.`object`.model.NagivateType
import com.obvador.familyphoto.data.model.`object`.model.TitledIcon
import com.obvador.familyphoto.databinding.ActivityCutoutEffectBinding
import com.obvador.familyphoto.ui.customview.adjust.AdjustFilterView
import com.obvador.familyphoto.ui.customview.adjust.BlendAdjustView
import com.obvador.familyphoto.ui.customview.bottombar.adapter.ColorStyleAdapter
import com.obvador.familyphoto.ui.customview.adjust.listener.PartFaceSelectListener
import com.obvador.familyphoto.ui.customview.template.TVCutoutEffect
import com.obvador.familyphoto.ui.screen.frame.listener.BlendListener
import com.obvador.familyphoto.ui.screen.frame.listener.FilterListener
import com.obvador.familyphoto.ui.screen.share.ShareActivity
import com.obvador.familyphoto.utils.BindingAdapters
import com.obvador.familyphoto.utils.MediaUtils
import com.obvador.familyphoto.utils.ViewUtils
import com.obvador.familyphoto.utils.frameassets.EditorMenus
import com.library.photo.frame.filter.BlendItem
import com.library.photo.frame.filter.BlendType
import com.library.photo.frame.filter.FilterItem
import org.koin.androidx.viewmodel.ext.android.viewModel

class CutoutEffectActivity : BaseStatefulActivity<ActivityCutoutEffectBinding, CutoutEffectViewModel>(),
    AnimatedViewHost {

    /* --------------------------------------------------------------------- */
    /*  Dependencies                                                         */
    /* --------------------------------------------------------------------- */

    private val viewModelHolder: CutoutEffectViewModel by viewModel()

    /**
     * Resolved on first use by looking the view up by id, so it must not be read before the layout
     * is set; the callback object found then is cached, and a later reassignment of the view's
     * callback is not seen here.
     */
    private val effectCallback by lazy {
        findViewById<TVCutoutEffect>(ViewIds.tv_cutout_effect).callback
    }

    /**
     * Reads the lateinit cutoutEffectCallback when first created, so touching this before
     * setupListeners has run throws UninitializedPropertyAccessException.
     */
    private val colorAdapter by lazy {
        ColorStyleAdapter(this, cutoutEffectCallback)
    }

    /* --------------------------------------------------------------------- */
    /*  Adjustment views (bottom sheets)                                     */
    /* --------------------------------------------------------------------- */

    private val filterView: AdjustFilterView by lazy {
        // One instance is built on the first FILTER tap and reused for every later one.
        AdjustFilterView(this).apply {
            initAdjust(this@CutoutEffectActivity)
            filterCallbackMain = object : FilterListener {
                override fun onFilterChanged(position: Int, filterItem: FilterItem) {
                    // Each change is pushed to the view at once as a live preview, always for the
                    // single cutout.
                    effectCallback.onFilterUpdated(isForAll(), filterItem)
                }

                override fun onFilterSelected(filterItem: FilterItem?) {
                    // Confirming commits the filter to the shared bitmap manager's cache with the
                    // view model's config, FILTER and isForAll() false; Cancel only closes the
                    // sheet and makes no updateCache call.
                    viewModelHolder.bitmapManager.updateCache(viewModelHolder.config, EffectType.FILTER, isForAll(), 0)
                    removeViewBottom(filterView)
                }

                override fun onCancel() {
                    removeViewBottom(filterView)
                }
            }
        }
    }

    private val blendView: BlendAdjustView by lazy {
        // One sheet serves BORDER, BOKEH and SPACE; it starts in BLEND mode here and is switched
        // by applyBlendType before each opening.
        BlendAdjustView(this).apply {
            setUpListeners(BlendType.BLEND)
            blendCallbackMain = object :BlendListener {
                override fun onBlendChanged(type: Int, blendItem: BlendItem?) {
                    // Type 0 passes only the item's blendType to onFilterReady and does nothing
                    // for a null item; any other type sends the whole item, null included, to
                    // onBlendUpdated.
                    if (type == 0) {
                        blendItem?.let { effectCallback.onFilterReady(it.blendType) }
                    } else {
                        effectCallback.onBlendUpdated(isForAll(), blendItem)
                    }
                }

                // Unlike the filter sheet, selecting here closes the sheet without an updateCache
                // call.
                override fun onBlendSelected(blendItem: BlendItem?) {
                    removeViewBottom(blendView)
                }

                override fun onDismiss() {
                    removeViewBottom(blendView)
                }
            }
        }
    }

    /* --------------------------------------------------------------------- */
    /*  BaseActivity hooks                                                   */
    /* --------------------------------------------------------------------- */

    override fun getLayoutId(): Int = R.layout.activity_cutout_effect
    override fun getViewModel(): CutoutEffectViewModel = viewModelHolder
    /**
     * Always true, so the toolbar home button always leads to the exit confirmation.
     */
    fun isBackAllowed(): Boolean = true
    /**
     * Both host containers resolve to the same bottom navigation container.
     */
    override val frameLayout: FrameLayout
        get() = findViewById(ViewIds.container_bottom_navigate)
    override val overlayLayout: FrameLayout
        get() = findViewById(ViewIds.container_bottom_navigate)
    override val context: Context
        get() = this

    override fun initViews() {
    }

    /**
     * init() runs first so the view has its bitmap manager and the grid its listener before
     * observers are registered and loading starts.
     */
    override fun initData() {
        init()
        bindViewModel()
    }

    /** One cutout, so each effect is applied to it alone. */
    private fun isForAll(): Boolean = false

    private fun bindViewModel() {
        setupObservers()
        // The filter effect reads the registered filters, as in the other editors.
        viewModelHolder.loadFilters(this)
        // The loaded cutout comes back through cutoutLiveData, handled in observeViewModel.
        viewModelHolder.loadCutout(this)
    }

    /* --------------------------------------------------------------------- */
    /*  Initialisation logic                                                 */
    /* --------------------------------------------------------------------- */

    private fun init() {
        setupListeners()
        setupToolbar()
        // The view and the view model share one bitmap manager, the same one the filter sheet's
        // confirm writes into.
        findViewById<TVCutoutEffect>(ViewIds.tv_cutout_effect).bitmapManager = viewModelHolder.bitmapManager
        setupRecyclerView()
    }

    private fun setupListeners() {
        findViewById<RelativeLayout>(ViewIds.rlMain)
            .setOnClickListener { onMainClick(it) }
        // Every tap first calls setEdited(false); the cast throws ClassCastException if the
        // adapter ever delivers a TitledIcon that is not a CutoutEffectModel, and types other than
        // the four listed do nothing further.
        cutoutEffectCallback = object : PartFaceSelectListener {
            override fun onItemSelected(itemSelectableModel: TitledIcon) {
                viewModelHolder.setEdited(false)
                when (val type = (itemSelectableModel as CutoutEffectModel).cutoutEffectType) {
                    NagivateType.FILTER -> addViewFromBottom(filterView, false)

                    NagivateType.BORDER -> {
                        blendView.applyBlendType(BlendType.BORDER)
                        addViewFromBottom(blendView, false)
                    }

                    NagivateType.BOKEH -> {
                        blendView.applyBlendType(BlendType.BLEND)
                        addViewFromBottom(blendView, false)
                    }

                    NagivateType.SPACE -> {
                        blendView.applyBlendType(BlendType.LIGHTFX)
                        addViewFromBottom(blendView, false)
                    }

                    else -> {}
                }
            }
        }
    }

    private fun onMainClick(view: View) {
        // Tapping the background clears the current selection in the effect view.
        effectCallback.onDeselect()
    }

    private fun setupObservers() {
        observeViewModel()
    }

    private fun observeViewModel() {
        // BitmapEffect feeds the preview; EmptyEffect resets the blend list, creating blendView if
        // it was not yet built; other states are ignored.
        viewModelHolder.cutoutLiveData.observe(this) { state ->
            when (state) {
                is BitmapEffect -> effectCallback.onPreviewReady(state.bitmap)
                is EmptyEffect -> blendView.resetAdapter()
                else -> {}
            }
        }

        // stopPreparing runs on every emission, including the null that onFinished sets below,
        // which therefore triggers no second navigation.
        viewModelHolder.bitmapLiveData.observe(this) { bitmap ->
            viewModelHolder.stopPreparing()
            bitmap?.let {
                MainApplication.instance.bitmap = it
                DialogHost.DialogHostDefaults.showInterstitialAd(this, object : DialogHost.NavigationCallback {
                    override fun onFinished() {
                        startActivity(Intent(this@CutoutEffectActivity, ShareActivity::class.java))
                        // Clearing the value keeps a later observer of this LiveData from
                        // receiving the old bitmap and opening the share screen again.
                        viewModelHolder.bitmapLiveData.value = null
                        // The ready flag set here is what isReady() later passes to the exit
                        // confirmation.
                        viewModelHolder.markReady()
                    }
                })
            }
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById(ViewIds.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Finds the toolbar child TextView whose text equals the title and gives it the regular
        // typeface; only the first match is changed.
        val childCount = findViewById<Toolbar>(ViewIds.toolbar).childCount
        if (childCount > 0) {
            for (i in 0 until childCount) {
                val view = findViewById<Toolbar>(ViewIds.toolbar).getChildAt(i)
                if (view is TextView &&
                    ViewUtils.isEqual(view.text.toString(), findViewById<Toolbar>(ViewIds.toolbar).getTitle().toString())
                ) {
                    view.typeface = ViewUtils.getRegularTypeface()
                    break
                }
            }
        }
    }

    private fun setupRecyclerView() {
        val list = EditorMenus.getCutoutEffectItems()
        // Four columns; the adapter is configured and attached to this same RecyclerView in the
        // block below.
        findViewById<RecyclerView>(ViewIds.rv_cutout_effect).layoutManager = GridLayoutManager(this, 4)
        colorAdapter.apply {
            selectedPosition = -1
            items = list
            findViewById<RecyclerView>(ViewIds.rv_cutout_effect).adapter = this
            setColors(
                R.color.text_black_selected,
                R.color.text_black_unselected
            )
        }

    }

    /**
     * Nothing is saved when checkFreeStorage returns false, and any exception is printed and
     * swallowed, so a failed save leaves the screen as it was; a successful save reports back
     * through bitmapLiveData.
     */
    private fun saveEffectDelayed() {
            try {
                if (MediaUtils.checkFreeStorage(this)) {
                    val effectView = findViewById<TVCutoutEffect>(ViewIds.tv_cutout_effect)
                    viewModelHolder.applyCutoutEffect(effectView)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
    }

    /* --------------------------------------------------------------------- */
    /*  Navigation helpers                                                   */
    /* --------------------------------------------------------------------- */

    override fun onBackPressed() {
        val fragmentManager = supportFragmentManager
        // Glide's own headless fragments are not part of the screen stack
        val attachedFragmentCount = fragmentManager.fragments.filterNot { it is SupportRequestManagerFragment }.size
        // Any non-Glide fragment still attached makes back pop the stack instead of asking to exit.
        if (attachedFragmentCount > 0) {
            fragmentManager.popBackStack()
        } else {
            // isReady() is passed so the dialog can tell whether the result is ready.
            DialogHost.DialogHostDefaults.showExitConfirmation(this, this@CutoutEffectActivity, viewModelHolder.isReady())
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The inflated menu supplies action_save, handled in onOptionsItemSelected.
        menuInflater.inflate(R.menu.menu_editor, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            // Home always shows the exit confirmation here and then still falls through to the
            // superclass call below.
            android.R.id.home -> if (isBackAllowed()) DialogHost.DialogHostDefaults.showExitConfirmation(
                this, this@CutoutEffectActivity,
               viewModelHolder.isReady()
            )

            R.id.action_save -> {
                // Taps within 1000 ms of the last recorded click are consumed and do nothing. The
                // timestamp lives in BindingAdapters, so a recent click recorded elsewhere also blocks
                // this one.
                if (SystemClock.elapsedRealtime() - BindingAdapters.lastClickTime < 1000) return true
                effectCallback.onDeselect()
                // The save runs 100 ms after onDeselect has been called, posted to the current
                // thread's looper, and not inline.
                Handler().postDelayed({
                    saveEffectDelayed()
                }, 100)
                // The timestamp is recorded right after scheduling, so a second tap within the
                // next second is ignored even before the save has run.
                BindingAdapters.lastClickTime = SystemClock.elapsedRealtime()
            }
        }
        // The superclass is called for every item, handled or not.
        return super.onOptionsItemSelected(item)
    }

    /* --------------------------------------------------------------------- */
    /*  Misc helpers                                                         */
    /* --------------------------------------------------------------------- */
    override fun onResume() {
        super.onResume()
        // Any preparing state is cleared whenever the screen comes back to the front, such as on
        // returning from the share screen.
        viewModelHolder.stopPreparing()
        // The safe call skips resuming when no ad view exists.
        adView?.resume()
    }
    /**
     * Assigned in setupListeners; reading it earlier, directly or through colorAdapter, throws.
     */
    lateinit var cutoutEffectCallback: PartFaceSelectListener
}
