/*
 * Shows a two-column grid of cutout frames from assets, with a Camera entry first, under a toolbar
 * and above an ad banner. initViews builds the banner, toolbar and adapter, then observes the view
 * model's frame state and asks it to load. Tapping a frame opens CutoutActivity with the tapped
 * index, and the custom-frame callback opens the multi-selector. The banner is paused, resumed and
 * destroyed along with the activity.
 */
package com.obvador.familyphoto.ui.screen.cutout.cuoutpicker

import android.content.Intent
import android.view.MenuItem
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvador.familyphoto.R
import com.obvador.familyphoto.ViewIds
import com.obvador.familyphoto.base.BaseActivity
import com.obvador.familyphoto.data.model.AlbumItem
import com.obvador.familyphoto.data.remote.response.MoreFrame
import com.obvador.familyphoto.databinding.ActivityCutoutPickerBinding
import com.obvador.familyphoto.image.cutout.CutoutType
import com.obvador.familyphoto.ui.customview.adjust.listener.FrameListener
import com.obvador.familyphoto.ui.customview.bottombar.adapter.CutoutFrameAdapter
import com.obvador.familyphoto.ui.screen.cutout.CutoutActivity
import com.obvador.familyphoto.ui.screen.multiselector.MultiselectorActivity
import com.obvador.familyphoto.ui.screen.multiselector.ScreenType
import com.obvador.familyphoto.utils.ViewUtils
import com.obvador.familyphoto.utils.ads.AdHelper
import org.koin.androidx.viewmodel.ext.android.getViewModel

class CutoutPickerActivity : BaseActivity<ActivityCutoutPickerBinding, FramePickerViewModel>() {

    // A delegated property gets a JVM getter, which would clash with getViewModel().
    @get:JvmName("viewModelDelegate")
    private val viewModel: FramePickerViewModel by lazy {
        // Resolved through Koin on first access, so the getViewModel override and the observer
        // share one instance.
        getViewModel(clazz = FramePickerViewModel::class)
    }

    private var frameAdapter: CutoutFrameAdapter? = null


    private fun setupAdBanner() {
        val adContainerView = findViewById<FrameLayout>(ViewIds.ad_view_container)
        val adView = AdHelper.loadBanner(this, adContainerView)
        // Kept in the inherited adView so the lifecycle callbacks below can pause, resume and
        // destroy it.
        this.adView = adView
    }

    private fun onFramesChanged(viewModel: FramePickerViewModel, activity: CutoutPickerActivity, state: PickerState){
        when (state) {
            is FrameListState -> {
                viewModel.stopPreparing()
                // The Camera item goes in at position 0, so three frames give four items, with the
                // frames at positions 1 to 3.
                val framesWithCamera = ArrayList<Any>().apply {
                    addAll(state.frames)
                    add(
                        0,
                        AlbumItem("Camera")
                    )
                }
                // If the adapter were null, the list would be dropped silently.
                activity.frameAdapter?.setItems(framesWithCamera)
            }
            else -> {}
        }
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(ViewIds.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        // Finds the TextView showing the toolbar title and gives it the regular typeface, and only
        // the first match is changed.
        for (i in 0 until toolbar.childCount) {
            val childAt = toolbar.getChildAt(i)
            if (childAt is TextView) {
                if (ViewUtils.isEqual(childAt.text as String, toolbar.title as String)) {
                    childAt.typeface = ViewUtils.getRegularTypeface()
                    break
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_cutout_picker
    }

    override fun initData() {

    }

    override fun initViews() {
        setupAdBanner()
        setupToolbar()
        // The adapter is built before observing, so frames never arrive at a null adapter.
        setupFrameList()
        observeFrames()
    }

    override fun onDestroy() {
        // The listener is cleared and the banner is removed from its container before it is
        // destroyed, all before super.onDestroy.
        adView?.setAdListener(null)
        val adContainerView = findViewById<FrameLayout>(ViewIds.ad_view_container)
        adContainerView.removeAllViews()
        if (adView != null) {
            adView!!.destroy()
        }
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Up navigation acts like Back, and the call still returns super's result.
            android.R.id.home -> {
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        if (adView != null) {
            adView?.pause()
        }
    }

    override fun onResume() {
        super.onResume()
        if (adView != null) {
            adView?.resume()
        }

    }

    override fun getViewModel(): FramePickerViewModel {return viewModel}

    fun setupFrameList() {
        frameAdapter = CutoutFrameAdapter(this, object : FrameListener {
            override fun onFrameSelected(moreFrame: MoreFrame, index: Int) {
                val intent = Intent(this@CutoutPickerActivity, CutoutActivity::class.java)
                // The tapped index is passed as the background index, and these key strings must
                // match what CutoutActivity reads.
                intent.putExtra("key_cutout_type", CutoutType.CUT_LOCAL)
                intent.putExtra("key_index_background", index)
                startActivity(intent)
            }

            override fun onCustomFrameClick() {
                val intent = MultiselectorActivity.createIntent(this@CutoutPickerActivity)
                // Marks the multi-selector launch with the CUTOUT screen type.
                intent.putExtra("SCREEN_TYPE", ScreenType.CUTOUT)
                startActivity(intent)
            }
        })
        // Sets fixed size and turns off nested scrolling, then attaches the adapter and a
        // two-column grid.
        findViewById<RecyclerView>(ViewIds.rv_frame).setHasFixedSize(true)
        findViewById<RecyclerView>(ViewIds.rv_frame).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(ViewIds.rv_frame).adapter = frameAdapter
        findViewById<RecyclerView>(ViewIds.rv_frame).layoutManager = GridLayoutManager(this, 2)
    }

    fun observeFrames() {
        // Bound to the activity's lifecycle, so states arrive only while it is started.
        viewModel.frames.observe(this) { state ->
            onFramesChanged(viewModel, this, state)
        }
        // Loaded after observing, and the value set here reaches the observer once the activity is
        // active.
        viewModel.loadFrames()
    }


}
