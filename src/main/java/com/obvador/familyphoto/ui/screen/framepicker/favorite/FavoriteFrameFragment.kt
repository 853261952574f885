/*
 * Shows the user's favourite frames in a three-column grid and reports a tapped frame to the
 * host's FrameSelectListener. initView creates the FrameAdapter first, then observes
 * FavoriteViewModel.frameState and asks for a BlankFrameState load. A MoreFramesLoaded result
 * hands the list to the adapter and starts a native ad request, whose first ad is added to the
 * adapter. An EmptyFrameState stops the view model's preparing state and shows a network error
 * dialog.
 */
package com.obvador.familyphoto.ui.screen.framepicker.favorite

import androidx.recyclerview.widget.GridLayoutManager
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.obvador.familyphoto.R
import com.obvador.familyphoto.base.BaseViewModelFragment
import com.obvador.familyphoto.data.remote.response.MoreFrame
import com.obvador.familyphoto.databinding.FragmentFavoriteBinding
import com.obvador.familyphoto.ui.screen.frame.BlankFrameState
import com.obvador.familyphoto.ui.screen.frame.EmptyFrameState
import com.obvador.familyphoto.ui.screen.frame.IndexFrameState
import com.obvador.familyphoto.ui.screen.frame.MoreFramesLoaded
import com.obvador.familyphoto.ui.screen.framepicker.adapter.FrameAdapter
import com.obvador.familyphoto.ui.screen.framepicker.listener.FrameSelectListener
import com.obvador.familyphoto.ui.screen.framepicker.listener.FrameSelection
import kotlinx.android.synthetic.main.fragment_frame_favorite.*
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.showMessageDialog

class FavoriteFrameFragment :
    BaseViewModelFragment<FragmentFavoriteBinding, FavoriteViewModel>(),
    FrameAdapter.OnItemFrameClickListener {

    override val viewModel: FavoriteViewModel by viewModel()
    override fun getLayoutId(): Int = R.layout.fragment_frame_favorite

    /**
     * Created in setupRecyclerView; calls through adapter?. do nothing before then.
     */
    private var adapter: FrameAdapter? = null
    /**
     * Set by the host through setPickerCallback; until then, clicks are ignored.
     */
    private var pickerCallback: FrameSelectListener? = null
    private var adLoader: AdLoader? = null
    /**
     * Ads from every loadNativeAds call are appended here and never removed, so index 0 stays the
     * first ad this fragment received.
     */
    private var nativeAds: MutableList<UnifiedNativeAd> = ArrayList()
    /**
     * Number of ads requested in each loadAds call.
     */
    private val adRequestCount: Int = 1

    override fun onFrameClick(moreFrame: MoreFrame) {
        // A click always reports FrameSelection.Favorite, whatever the frame's current state.
        pickerCallback?.onFrameSelected(moreFrame, FrameSelection.Favorite)
    }

    override fun onDestroy() = super.onDestroy()
    override fun onPause() = super.onPause()
    override fun onResume() = super.onResume()

    override fun initView() {
        // Must run before loadInitialFrames, because submitFrames and showFirstAd go through
        // adapter?. and would drop data while it is null.
        setupRecyclerView()
        loadInitialFrames()
    }

    override fun initData() {

    }

    private fun showFirstAd() {
        // With no ad delivered, for example when the only request failed, the grid is left without
        // an ad.
        if (nativeAds.size <= 0) {
            return
        }
        adapter?.addAd(nativeAds[0])
    }

    private fun loadInitialFrames() {
        observeFrameState()
        viewModel.loadFrames(BlankFrameState())
    }

    private fun loadNativeAds() {
        // The ad unit id comes from the native_id string resource.
        val builder = AdLoader.Builder(context, getString(R.string.native_id))
        builder.forUnifiedNativeAd { ad: UnifiedNativeAd? ->
            ad?.let { nativeAds.add(it) }
            // This is also false when adLoader is still null, so nothing is shown until
            // builder.build() has been assigned.
            if (adLoader?.isLoading == false) {
                showFirstAd()
            }
        }
        builder.withAdListener(object : AdListener() {
            // A failure still shows an ad collected by an earlier request once nothing is loading.
            override fun onAdFailedToLoad(errorCode: Int) {
                if (adLoader?.isLoading == false) {
                    showFirstAd()
                }
            }
        })
        // adLoader is assigned before loadAds so that both callbacks can read isLoading.
        adLoader = builder.build()
        adLoader?.loadAds(AdRequest.Builder().build(), adRequestCount)
    }

    private fun submitFrames(list: List<MoreFrame>) = adapter?.setFrames(list)

    fun setupRecyclerView(){
        adapter = FrameAdapter(false)
        rv_frame.apply {
            setHasFixedSize(true)
            setNestedScrollingEnabled(false)
            setAdapter(this@FavoriteFrameFragment.adapter)
            // Frame cells take one span each, giving three per row; any other item, such as an
            // inserted ad, takes all three spans and fills the row.
            layoutManager = GridLayoutManager(this@FavoriteFrameFragment.context, 3).apply {
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(pos: Int): Int = if (this@FavoriteFrameFragment.adapter?.isMoreFrame(pos) == true) 1 else 3
                }
            }
        }
        adapter?.setOnItemFrameClickListener(this@FavoriteFrameFragment)
    }

    fun observeFrameState() {
        // Tied to viewLifecycleOwner, so updates stop when the view is destroyed. Each
        // MoreFramesLoaded emission submits the whole list again and starts another ad request.
        viewModel.frameState.observe(viewLifecycleOwner) { frameState ->
            when (frameState) {
                is IndexFrameState -> {
                }
                is MoreFramesLoaded -> {
                    frameState.moreFrame[0]
                    submitFrames(frameState.moreFrame)
                    loadNativeAds()
                }
                is EmptyFrameState -> {
                    // Preparing is stopped before the dialog; the dialog is skipped when the
                    // fragment has no context.
                    viewModel.stopPreparing()
                    context?.let { showMessageDialog(getString(R.string.network_error), it) }
                }
                else -> {}
            }
        }
    }

    /**
     * Replaces any earlier listener; only the latest one receives clicks.
     */
    fun setPickerCallback(callback: FrameSelectListener) {
        pickerCallback = callback
    }

}
