/*
 * Lets the user paint over an image with a brush and turns the marked area into a cutout.
 * initViews reads the intent, wires the strength seek bar, toolbar and bottom draw navigator, and
 * starts in brush mode. initData then asks the view model to load the first image path, and the
 * observed cutout state drives the rest. A loaded bitmap is placed into the cutout view once
 * layout has measured it. A finished cutout is checked for being blank, then either opens
 * CutoutActivity or returns to the caller, depending on its type.
 */
package com.obvador.familyphoto.ui.screen.cutout.choose

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import com.bumptech.glide.manager.SupportRequestManagerFragment
import com.obvador.familyphoto.MainApplication
import com.obvador.familyphoto.R
import com.obvador.familyphoto.data.model.brush.EditTool
import com.obvador.familyphoto.data.model.`object`.model.DrawNavigateModel
import com.obvador.familyphoto.data.model.`object`.model.DrawNavigateType
import com.obvador.familyphoto.databinding.CutoutChooseBaseViewModel
import com.obvador.familyphoto.base.BaseStatefulActivity
import com.obvador.familyphoto.ui.customview.DrawingView as BrushDrawingView
import com.obvador.familyphoto.common.enums.CutoutChooseType
import com.obvador.familyphoto.image.cutout.CutoutType
import com.obvador.familyphoto.ui.customview.adjust.DrawView
import com.obvador.familyphoto.ui.customview.adjust.listener.NavigateListener
import com.obvador.familyphoto.ui.customview.adjust.draw.DrawUIType
import com.obvador.familyphoto.dialog.AnimatedViewHost
import com.obvador.familyphoto.dialog.DialogHost
import com.obvador.familyphoto.ui.screen.cutout.CutoutActivity
import com.obvador.familyphoto.utils.ViewUtils
import com.obvador.familyphoto.utils.ads.AdHelper
import lib.toast.util.ToastUtils
import kotlinx.android.synthetic.main.activity_cutout_choose.*
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.setGone
import unnamed.setVisible
import java.io.FileNotFoundException

/**
 * Serves as the host whose frame and overlay layouts are overridden below, and as the listener
 * that receives the draw navigator's actions.
 */
class CutoutChooseActivity : BaseStatefulActivity<CutoutChooseBaseViewModel, CutoutChooseViewModel>(),
    AnimatedViewHost, NavigateListener {
    // A delegated property gets a JVM getter, which would clash with getViewModel().
    @get:JvmName("viewModelDelegate")
    private val viewModel: CutoutChooseViewModel by viewModel()
    /**
     * Returns the Koin-provided instance, so the base class and this activity use one view model.
     */
    override fun getViewModel(): CutoutChooseViewModel = viewModel
    override fun getLayoutId(): Int = R.layout.activity_cutout_choose
    override val frameLayout: FrameLayout
        get() = container_bottom

    override val overlayLayout: FrameLayout
        get() = container_bottom_navigate

    override val context: Context
        get() = this

    /**
     * Filled from the intent; only the first entry is used, as backgroundPath, which stays empty
     * when the list is null.
     */
    private var imagePaths: List<String>? = null
    private var backgroundPath = ""
    /**
     * Read again at save time to choose between the inside/outside chooser and a direct add-more
     * cutout.
     */
    private var chooseType: CutoutChooseType = CutoutChooseType.CAN_CHOOSE_TYPE
    /**
     * Taken from cutout_view in initViews, so every call on it goes through a null check.
     */
    private var brushView: BrushDrawingView? = null

    /**
     * Makes the zoom hint toast appear at most once per activity instance.
     */
    private var hintShown = false

    /**
     * Built on first access in showNavigate, and given this activity in setupDraw.
     */
    private val navigateView by lazy {
        DrawView(this).also {
            it.setupDraw(this, DrawUIType.CUTOUTCHOOSEDRAW)
        }
    }

    /**
     * Used only in zoom mode: pan, zoom and double tap are on, with a 2x cap and no overscroll.
     */
    private fun configureZoom() {
        with(gestureView.controller.settings) {
            setMaxZoom(2.0f)
            setDoubleTapZoom(-1.0f)
            setPanEnabled(true)
            setZoomEnabled(true)
            setDoubleTapEnabled(true)
            setOverscrollDistance(0.0f, 0.0f)
            setOverzoomFactor(2.0f)
        }
    }

    /**
     * Called before brush or eraser mode is used; it switches the gesture controls off again.
     */
    private fun resetZoom() {
        with(gestureView.controller.settings) {
            setPanEnabled(false)
            setZoomEnabled(false)
            setDoubleTapEnabled(false)
        }
    }

    /**
     * Keeps the returned banner in adView, which onPause, onResume and onDestroy use.
     */
    private fun loadBannerAd() {
        adView = AdHelper.loadBanner(this, ad_view_container)
    }

    private fun setupListeners() {
        with(gestureView) {
            setOnClickListener { onGestureClick(it) }
        }

        // The seek bar starts at the configured strength, truncated to an Int.
        sb_strength.progress = viewModel.cutoutConfig.strength().toInt()
        sb_strength.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only user drags change the strength, so changes made from code are not written
                // back.
                if (fromUser) {
                    viewModel.cutoutConfig.updateStrength(progress)
                    // The whole config is re-applied so the brush view picks up the new strength.
                    brushView?.applyStrength(viewModel.cutoutConfig)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                //do nothing
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                //do nothing
            }

        })

        iv_done.setOnClickListener {
            onDoneClick(this@CutoutChooseActivity, it)
        }
    }

    /**
     * Done only hides the strength toolbar; choosing brush or eraser shows it again.
     */
    private fun onDoneClick(activity: CutoutChooseActivity, view: View) {
        with(toolbar_strength) {
            setGone()
        }
    }

    private fun onGestureClick(it: View?) {
        //do nothing
    }

    private fun loadCutout() {
        loadBannerAd()
        // The observer is registered before loading starts, so the state produced by the load
        // reaches it.
        observeState()
        // If the file is missing or cannot be opened, the loader's failure shows a message and no
        // bitmap state follows.
        try {
            viewModel.loadBitmapFromPath(this, backgroundPath)
            cutout_view.requestLayout()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
    }

    private fun showNavigate() {
        addViewToOverlay(navigateView)
    }

    private fun observeState() {
        viewModel.cutoutState.observe(this, Observer<CutoutState> {
            when (it) {
                is CutoutBitmapState -> {
                    // The bitmap needs the measured size of cutout_view, so loading waits for a
                    // global layout pass.
                    val viewTreeObserver = gestureView.viewTreeObserver
                    gestureView.requestLayout()
                    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        override
                        fun onGlobalLayout() {
                            val cutoutWidth: Int = cutout_view.measuredWidth
                            val cutoutHeight: Int = cutout_view.measuredHeight
                            cutout_view.loadBitmap(it.bitmap, cutoutWidth, cutoutHeight)
                            // The listener removes itself, so the bitmap is loaded only once per
                            // state.
                            gestureView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        }
                    })
                    // After loading, the screen enters brush mode with the strength toolbar shown,
                    // the same as the CUT action.
                    resetZoom()
                    with(toolbar_strength) {
                        setVisible()
                    }
                    viewModel.cutoutConfig.changeTool(EditTool.BRUSH)
                    brushView?.enableBrush(viewModel.cutoutConfig)
                }
                is CutoutSuccessState -> {
                    viewModel.stopPreparing()
                    //phần code để check coi nó có ăn nhầm bitmap hay ko
                    val emptyBitmap = Bitmap.createBitmap(it.bitmap.width, it.bitmap.height, it.bitmap.config)
                    if (it.bitmap.sameAs(emptyBitmap)) {
                        ToastUtils.makeText(this, R.string.msg_cutout_empty, 2).show()
                    } else {
                        // The cutout goes to the next screen through the application object, not
                        // through the intent.
                        MainApplication.instance.bitmap = it.bitmap
                        when (it.cutoutType) {
                            CutoutType.CUT_INSIDE, CutoutType.CUT_OUTSIDE -> {
                                val i = Intent(this, CutoutActivity::class.java)
                                i.putExtra("key_cutout_type", it.cutoutType)
                                i.putExtra("key_path_background", backgroundPath)
                                startActivity(i)
                                // Clears the success state after the next screen is launched.
                                viewModel.resetState()
                            }
                            CutoutType.CUT_ADD_MORE -> {
                                // Add-more mode gives control back to the caller with an empty
                                // RESULT_OK. The bitmap itself is in MainApplication.instance.bitmap.
                                setResult(Activity.RESULT_OK, Intent())
                                finish()
                            }
                            else -> {}
                        }
                    }
                }

                is ChooseEmpty -> {
                    viewModel.stopPreparing()
                    ToastUtils.makeText(this, resources.getString(R.string.cutout_guide), Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Looks for the toolbar child whose text matches the title, sets its typeface, and stops
        // at the first match.
        for (i in 0 until toolbar.childCount) {
            val view = toolbar.getChildAt(i)
            if (view is TextView) {
                if (ViewUtils.isEqual(view.text.toString(), toolbar.title.toString())) {
                    view.typeface = ViewUtils.getRegularTypeface()
                    break
                }
            }
        }
    }

    private fun init() {
        intent?.apply {
            imagePaths = getStringArrayListExtra("key_list_path")
            // The choice type decides the save behaviour in onOptionsItemSelected.
            chooseType = getSerializableExtra("cutout_choose_type") as CutoutChooseType
            backgroundPath = imagePaths?.get(0) ?: ""
        }
        // Listeners are wired before brushView is assigned; the seek bar callback handles the null
        // case with a safe call.
        setupListeners()
        setupToolbar()
        showNavigate()
    }

    /**
     * Runs init first, then takes the brush view from cutout_view and enables the brush with the
     * shared config.
     */
    override fun initViews() {
        init()
        brushView = cutout_view.brushDrawingView
        viewModel.cutoutConfig.changeTool(EditTool.BRUSH)
        brushView?.enableBrush(viewModel.cutoutConfig)
    }

    /**
     * Shows the short guide toast, then starts the ad and bitmap load.
     */
    override fun initData() {
        ToastUtils.makeText(this, resources.getString(R.string.cutout_guide), Toast.LENGTH_SHORT).show()
        loadCutout()
    }

    override fun onDrawAction(drawModel: DrawNavigateModel) {
        // Every navigator action clears the edited flag before it is handled.
        viewModel.setEdited(false)
        when (drawModel.type) {
            DrawNavigateType.CUT -> {
                // Cut and eraser both disable gestures and show the strength bar; they differ only
                // in the tool given to the config and the brush view.
                resetZoom()
                with(toolbar_strength) {
                    setVisible()
                }
                viewModel.cutoutConfig.changeTool(EditTool.BRUSH)
                brushView?.enableBrush(viewModel.cutoutConfig)
            }
            DrawNavigateType.ERASER -> {
                resetZoom()
                with(toolbar_strength) {
                    setVisible()
                }
                viewModel.cutoutConfig.changeTool(EditTool.ERASER)
                brushView?.enableEraser(viewModel.cutoutConfig)
            }

            DrawNavigateType.ZOOM -> {
                // The hint is shown on the first zoom selection only.
                if (!hintShown) {
                    ToastUtils.makeText(this, resources.getString(R.string.hint_zoom), Toast.LENGTH_SHORT).show()
                    hintShown = true
                }
                configureZoom()
                with(toolbar_strength) {
                    setGone()
                }
                viewModel.cutoutConfig.changeTool(EditTool.ZOOM)
                brushView?.enableZoom(viewModel.cutoutConfig)
            }

            // Undo, redo and reset hide the strength bar and pass the action to the brush view.
            DrawNavigateType.UNDO -> {
                with(toolbar_strength) {
                    setGone()
                }
                brushView?.undo()
            }
            DrawNavigateType.REDO -> {
                with(toolbar_strength) {
                    setGone()
                }
                brushView?.redo()
            }
            DrawNavigateType.RESET -> {
                with(toolbar_strength) {
                    setGone()
                }
                brushView?.reset()
            }
            else -> Unit
        }
    }

    override fun onBackPressed() {
        // Glide's headless fragment does not count as an opened screen
        val openFragments = supportFragmentManager.fragments.filter {
            it !is SupportRequestManagerFragment
        }

        // Any fragment other than Glide's is treated as an open screen and popped, instead of
        // showing the exit dialog.
        if (openFragments.isNotEmpty()) {
            supportFragmentManager.popBackStack()
        } else {
            // The ready flag from the view model is passed to the exit confirmation.
            DialogHost.DialogHostDefaults.showExitConfirmation(this, this, viewModel.isReady())
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_editor, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        // The ad listener is cleared and the container emptied before the ad view is destroyed.
        adView?.setAdListener(null)
        ad_view_container.removeAllViews()
        adView?.destroy()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar home button shows the same exit confirmation as back, then still falls
        // through to super.
        if (item.itemId == android.R.id.home) {
            DialogHost.DialogHostDefaults.showExitConfirmation(this, this, viewModel.isReady())
        }
        // Save needs a brush view. With CAN_CHOOSE_TYPE a non-cancelable dialog offers inside or
        // outside; any other type runs an add-more cutout directly. Both results come back as
        // CutoutSuccessState.
        if (item.itemId == R.id.action_save) {
            when (chooseType) {
                CutoutChooseType.CAN_CHOOSE_TYPE -> {
                    brushView?.let {
                        with(DialogHost.DialogHostDefaults) {
                            showCutoutChooser(this@CutoutChooseActivity, getString(R.string.title_dialog_cutout_inside),
                                { viewModel.startCutout(it, CutoutType.CUT_INSIDE) },
                                getString(R.string.title_dialog_cutout_outside),
                                { viewModel.startCutout(it, CutoutType.CUT_OUTSIDE) },
                                cancelable = false)
                        }
                    }
                }
                else -> {
                    brushView?.let {
                        viewModel.startCutout(it, CutoutType.CUT_ADD_MORE)
                    }
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        adView?.pause()
    }

    override fun onResume() {
        super.onResume()
        // Returning to this screen, for example from CutoutActivity, stops any preparing state
        // before the ad resumes.
        viewModel.stopPreparing()
        adView?.resume()
    }
}
