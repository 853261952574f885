/*
 * Lets the user lay a second, filtered image over the shared bitmap from MainApplication and save
 * the combined result. The bottom PhotoMixView panel drives the work: onApply opens
 * MultiselectorActivity to pick an image, whose path is loaded back into the panel.
 * onFilterApplied shows the filtered image in iv_blend, and onIndexChanged sets that layer's
 * opacity. onFilterPicked captures fl_main_photomix through the view model, and the captured
 * bitmap comes back through bitmapLiveData. The observer then stores it on MainApplication and
 * finishes with RESULT_OK.
 */
package com.obvador.familyphoto.ui.screen.photoeditor.photomix

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.MenuItem
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.manager.SupportRequestManagerFragment
import com.obvador.familyphoto.MainApplication
import com.obvador.familyphoto.R
import com.obvador.familyphoto.base.BaseStatefulActivity
import com.obvador.familyphoto.base.ViewSizeState
import com.obvador.familyphoto.dialog.AnimatedViewHost
import com.obvador.familyphoto.dialog.DialogHost
import com.obvador.familyphoto.databinding.ActivityPhotoEditorPhotomixBinding
import com.obvador.familyphoto.ui.customview.adjust.PhotoMixView
import com.obvador.familyphoto.ui.screen.frame.listener.FilterEditListener
import com.obvador.familyphoto.ui.screen.multiselector.MultiselectorActivity
import com.obvador.familyphoto.ui.screen.multiselector.ScreenType
import com.obvador.familyphoto.utils.ViewUtils
import com.library.photo.frame.customview.imagezoom.DirectionType
import com.library.photo.frame.customview.imagezoom.ImageViewTouch
import com.library.photo.frame.customview.imagezoom.ImageZoomTypes
import com.library.photo.frame.filter.FilterItem
import org.koin.androidx.viewmodel.ext.android.viewModel

class PhotoMixEditorActivity : BaseStatefulActivity<ActivityPhotoEditorPhotomixBinding, PhotoMixViewModel>(),
    AnimatedViewHost {

    /**
     * The getter is renamed because a plain viewModel getter would clash on the JVM with the
     * getViewModel override below.
     */
    @get:JvmName("photoMixViewModel")
    private val viewModel: PhotoMixViewModel by viewModel()

    override fun getViewModel() = viewModel
    /**
     * Converts the panel's index into view alpha; for example, index 40 gives 40 * 0.01 = 0.4.
     */
    val alphaScale = 0.01f

    /**
     * Registered as a field initializer so it exists before the activity starts, as the Activity
     * Result API requires; results go to onPickResult.
     */
    private val addFrameLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { onPickResult(it) }

    /**
     * Renamed for the same clash, here with the private getFilterView method. The panel is built
     * once on first access, and its callbacks close over this activity.
     */
    @get:JvmName("photoMixView")
    private val filterView: PhotoMixView by lazy {
        PhotoMixView(this).apply {
            setup(this@PhotoMixEditorActivity)
            photoMixCallbackMain = object : FilterEditListener {
                override fun onFilterPicked(item: FilterItem?) {
                    attachLayout()
                }

                override fun onApply() {
                    val intent = MultiselectorActivity.createIntent(this@PhotoMixEditorActivity)
                    intent.putExtra("SCREEN_TYPE", ScreenType.ADDFRAME)
                    addFrameLauncher.launch(intent)
                }

                // A null input bitmap or a null result from applyFilter leaves the blend layer
                // unchanged. firstBlend picks setImageBitmap for the first shown result and
                // setImageBitmapKeepstate for every later one.
                override fun onFilterApplied(item: FilterItem, bitmap: Bitmap?) {
                    viewModel.run {
                        bitmap?.let { bm ->
                            bitmapManager.applyFilter(item, bm)?.let {
                                if (firstBlend) {
                                    this@PhotoMixEditorActivity.findViewById<ImageViewTouch>(R.id.iv_blend)
                                        .setImageBitmap(it)
                                    firstBlend = false
                                } else {
                                    this@PhotoMixEditorActivity.findViewById<ImageViewTouch>(R.id.iv_blend)
                                        ?.setImageBitmapKeepstate(it)
                                }
                            }
                        }
                    }
                }

                override fun onIndexChanged(index: Int) {
                    this@PhotoMixEditorActivity.findViewById<ImageViewTouch>(R.id.iv_blend).alpha =
                        index * alphaScale
                }

                // Cancelling only takes the panel off the bottom container; the activity stays
                // open.
                override fun onCancel() {
                    removeViewBottom(filterView)
                }
            }
        }
    }

    /**
     * Captures the whole container, background and blend layer together, as drawn. The result
     * arrives later in observeResultBitmap, or as an error message.
     */
    private fun attachLayout() {
        viewModel.run {
            val photoMixLayout =
                findViewById<ConstraintLayout>(R.id.fl_main_photomix)

            captureBlendBitmap(photoMixLayout)
        }
    }

    override fun initViews() {
        intent?.let {
            val bitmap = MainApplication.instance.bitmap
            bitmap?.let {
                // The background is fixed: zoom and touch input are off, and it is fitted to the
                // screen.
                findViewById<ImageViewTouch>(R.id.iv_background).disableZoom = true
                findViewById<ImageViewTouch>(R.id.iv_background).isEnabled = false
                findViewById<ImageViewTouch>(R.id.iv_background).displayType =
                    ImageZoomTypes.DisplayType.FIT_TO_SCREEN
                findViewById<ImageViewTouch>(R.id.iv_background).setImageBitmap(it)
            }

            // Measured sizes exist only after layout, so the blend view is sized in a one-shot
            // global layout listener.
            findViewById<ConstraintLayout>(R.id.fl_main_photomix).viewTreeObserver.addOnGlobalLayoutListener(
                object :
                    ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        bitmap?.let {
                            val layoutParams =
                                findViewById<ConstraintLayout>(R.id.fl_main_photomix).layoutParams

                            val blendLayoutParams =
                                findViewById<ImageViewTouch>(R.id.iv_blend).layoutParams

                            val size =
                                findViewById<ImageViewTouch>(R.id.iv_background).size

                            // The first two entries of the background's size are used as the blend
                            // layer's width and height, truncated to Int.
                            blendLayoutParams.width = size[0].toInt()
                            blendLayoutParams.height = size[1].toInt()

                            findViewById<ImageViewTouch>(R.id.iv_blend).layoutParams =
                                blendLayoutParams

                            findViewById<ImageViewTouch>(R.id.iv_blend).directionType =
                                DirectionType.KEEP_INSIDE
                        }

                        // The listener removes itself on its first call, even when no bitmap was
                        // set, so later layouts do not resize the blend layer again.
                        findViewById<ConstraintLayout>(R.id.fl_main_photomix).viewTreeObserver.removeOnGlobalLayoutListener(
                            this
                        )
                    }
                })
        }

        viewModel.loadFilters(this)
        observeResultBitmap()
        setupToolbar()
        // The filter panel is shown from the start; the false flag is passed through to
        // addViewFromBottom.
        addViewFromBottom(getFilterView(), false)
    }

    override fun initData() {
        observeStates()
    }

    override fun onBackPressed() {
        val fragmentsCount =
            supportFragmentManager.fragments.filterNot { it is SupportRequestManagerFragment }
                .size

        when {
            fragmentsCount > 0 -> {
                (supportFragmentManager.popBackStack())
            }
            else -> {
                // With no fragment open, back leaves through showExitConfirmation, the same path as
                // the toolbar home button, and the default handling is never called.
                DialogHost.DialogHostDefaults.showExitConfirmation(this, this, viewModel.isReady())
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The home button shows the same exit confirmation, and the item is still passed
                // to the default handling afterward.
                DialogHost.DialogHostDefaults.showExitConfirmation(this, this, viewModel.isReady())
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)

        // Preparing is stopped both after a state restore and on every resume.
        viewModel.stopPreparing()
    }

    override fun onResume() {
        super.onResume()

        viewModel.stopPreparing()

        adView?.resume()
    }

    // Navigation Filter View
    private fun getFilterView(): PhotoMixView {
        return filterView
    }

    private fun observeStates() {
        observeState()
    }

    private fun observeState() {
        // Only ViewSizeState is acted on and forwarded to onSizeChanged; all other states are
        // ignored.
        viewModel.filterState.observe(this) {
            when (it) {
                is ViewSizeState -> {
                    viewModel.run {
                        onSizeChanged(it.width, it.height)
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * True until the first filtered bitmap reaches iv_blend; read and cleared in onFilterApplied.
     */
    var firstBlend = true

    private fun observeResultBitmap() {
        viewModel.bitmapLiveData.observe(this) {
            // Null values are ignored. A non-null result replaces the shared bitmap that initViews
            // read, so the calling screen sees the mixed image.
            it?.let { resultBm ->
                MainApplication.instance.bitmap = resultBm
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Restyles only the first toolbar TextView whose text matches the title, then stops.
        for (i in 0 until findViewById<Toolbar>(R.id.toolbar).childCount) {
            val view = findViewById<Toolbar>(R.id.toolbar).getChildAt(i)
            if (view is TextView) {
                if (ViewUtils.isEqual(
                        view.text.toString(),
                        findViewById<Toolbar>(R.id.toolbar).title.toString()
                    )
                ) {
                    view.typeface = ViewUtils.getRegularTypeface()
                    break
                }
            }
        }
    }

    private fun onPickResult(result: ActivityResult) {
        // Anything but RESULT_OK, or a result with no key_path string, is ignored.
        if (result.resultCode == Activity.RESULT_OK) {
            result.data?.getStringExtra("key_path")?.let {
                getFilterView().loadImage(it)
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_photo_editor_photomix

    /**
     * The overlay and navigation containers that AnimatedViewHost uses are looked up on every
     * access, so they need the layout to be set.
     */
    override val overlayLayout: FrameLayout
        get() = findViewById<FrameLayout>(R.id.container_bottom)

    override val frameLayout: FrameLayout
        get() = findViewById<FrameLayout>(R.id.container_bottom_navigate)


    override val context: Context
        get() = this
}
