/*
 * Drives a home screen made of a self-scrolling cover pager with a dots indicator, five tool cards
 * that each open another activity, and a list of frames supplied by HomeViewModel. onViewCreated
 * wires these pieces in a fixed order and ends with loadFrames, which asks the view model for
 * frames. The observer set up in observeFrameState then either pushes a MoreFramesLoaded list into
 * FrameAdapter or shows a network error dialog on EmptyFrameState. Every launch, whether from a
 * tool card or a frame row, is wrapped in a DialogHost.NavigationCallback passed to setCallback,
 * so the activity starts only when that callback's onFinished runs.
 */
package com.obvador.familyphoto.ui.screen.autoscroll

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import com.obvador.familyphoto.R
import com.obvador.familyphoto.base.BaseViewModelFragment
import com.obvador.familyphoto.dialog.DialogHost
import com.obvador.familyphoto.data.remote.response.MoreFrame
import com.obvador.familyphoto.databinding.HomeToolsBaseBinding
import com.obvador.familyphoto.ui.screen.album.AlbumActivity
import com.obvador.familyphoto.ui.screen.cutout.cuoutpicker.CutoutPickerActivity
import com.obvador.familyphoto.ui.screen.frame.BlankFrameState
import com.obvador.familyphoto.ui.screen.frame.EmptyFrameState
import com.obvador.familyphoto.ui.screen.frame.IndexFrameState
import com.obvador.familyphoto.ui.screen.frame.MoreFramesLoaded
import com.obvador.familyphoto.ui.screen.frame.PlayFrameActivity
import com.obvador.familyphoto.ui.screen.frame.adapter.FrameAdapter
import com.obvador.familyphoto.ui.screen.framepicker.FramePickerActivity
import com.obvador.familyphoto.ui.screen.gallery.IndicatorAdapter
import com.obvador.familyphoto.ui.screen.gallery.IndicatorItem
import com.obvador.familyphoto.ui.screen.gallery.ScalePageTransformer
import com.obvador.familyphoto.ui.screen.multiselector.MultiselectorActivity
import com.obvador.familyphoto.ui.screen.multiselector.ScreenType
import kotlinx.android.synthetic.main.fragment_main.*
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.showMessageDialog

/**
 * Reads its views through the synthetic accessors of fragment_main, which need the fragment's
 * view, so all view access happens from onViewCreated onward.
 */
class HomeFragment : BaseViewModelFragment<HomeToolsBaseBinding, HomeViewModel>() {

    companion object {
        fun newInstance(): HomeFragment {
            return HomeFragment()
        }
    }

    /**
     * Stays null until setupFrameList runs; updateFrames uses a safe call, so frames arriving
     * before then are dropped.
     */
    private var frameAdapter: FrameAdapter? = null
    /**
     * Resolved lazily through Koin, which supplies the FrameRepository constructor argument.
     */
    override val viewModel: HomeViewModel by viewModel()

    override fun getLayoutId(): Int {
        return R.layout.fragment_main
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun initView() {

    }

    override fun initData() {

    }

    /**
     * The order matters here. The observer and the adapter are both in place before loadFrames
     * runs, so the first MoreFramesLoaded state finds an adapter to fill.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupPlaceholder()
        setupClickListeners()
        setupViewPager()
        observeFrameState()
        setupFrameList()
        loadFrames()
    }

    private fun setupPlaceholder() {}

    private fun setupClickListeners() {
        cv_frame.setOnClickListener { onFrameClick(it) }
        cv_album.setOnClickListener { onAlbumClick(it) }
        cv_editor.setOnClickListener { onEditorClick(it) }
        cv_freestyle.setOnClickListener { onFreestyleClick(it) }
        cv_cutout.setOnClickListener { onCutoutClick(it) }
    }

    /**
     * Plays the click animation at once, but navigation waits for onFinished. The work is posted
     * to the UI thread, and it is skipped if the fragment is no longer attached to an activity.
     */
    private fun onFrameClick(view: View) {
        ic_anim.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.click_main_animation))
        setCallback(object : DialogHost.NavigationCallback {
            override fun onFinished() {
                activity?.runOnUiThread {
                    val intent = Intent(activity, FramePickerActivity::class.java)
                    // FramePickerActivity learns its mode from the "SCREEN_TYPE" extra.
                    intent.putExtra("SCREEN_TYPE", ScreenType.FRAME)
                    startActivity(intent)
                }
            }
        })
    }

    private fun onAlbumClick(view: View) {
        ic_anim_album.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.click_main_animation))
        setCallback(object : DialogHost.NavigationCallback {
            override fun onFinished() {
                activity?.runOnUiThread {
                    startActivity(Intent(activity, AlbumActivity::class.java))
                }
            }
        })
    }

    /**
     * Editor and freestyle open the same MultiselectorActivity and differ only in the ScreenType
     * extra they put under "SCREEN_TYPE".
     */
    private fun onEditorClick(view: View) {
        ic_anim_editor.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.click_img_animation))
        setCallback(object : DialogHost.NavigationCallback {
            override fun onFinished() {
                activity?.runOnUiThread {
                    val intent = MultiselectorActivity.createIntent(requireContext())
                    intent.putExtra("SCREEN_TYPE", ScreenType.EDITPHOTO)
                    startActivity(intent)
                }
            }
        })
    }

    private fun onFreestyleClick(view: View) {
        ic_anim_free.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.click_img_animation))
        setCallback(object : DialogHost.NavigationCallback {
            override fun onFinished() {
                activity?.runOnUiThread {
                    val intent = MultiselectorActivity.createIntent(requireContext())
                    intent.putExtra("SCREEN_TYPE", ScreenType.FREESTYLE)
                    startActivity(intent)
                }
            }
        })
    }

    /**
     * Uses the same animation as the editor and freestyle cards, while the frame and album cards
     * use click_main_animation.
     */
    private fun onCutoutClick(view: View) {
        ic_anim_cutout.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.click_img_animation))
        setCallback(object : DialogHost.NavigationCallback {
            override fun onFinished() {
                activity?.runOnUiThread {
                    startActivity(Intent(activity, CutoutPickerActivity::class.java))
                }
            }
        })
    }

    /**
     * Returns three covers in fixed order, cover1 to cover3 at indexes 0 to 2, and this order sets
     * the page order of the pager.
     */
    private fun createIndicatorItems(): ArrayList<IndicatorItem> {
        val mCoverList = ArrayList<IndicatorItem>()
        val cover1 = IndicatorItem("cover1")
        val cover2 = IndicatorItem("cover2")
        val cover3 = IndicatorItem("cover3")
        mCoverList.add(0, cover1)
        mCoverList.add(1, cover2)
        mCoverList.add(2, cover3)
        return mCoverList
    }

    /**
     * Returns without any setup when the fragment has no context, which leaves the pager empty and
     * not scrolling.
     */
    private fun setupViewPager() {
        if (context == null) return

        val indicatorCoverAdapter = IndicatorAdapter().apply {
            setIndicators(createIndicatorItems())
        }

        view_pager2.adapter = indicatorCoverAdapter

        val mScalePageTransformer = ScalePageTransformer()
        // Passes each page and its offset to the shared ScalePageTransformer, so one transformer
        // instance serves every page.
        view_pager2.setPageTransformer { view, position ->
            mScalePageTransformer.transformPage(view, position)
        }

        view_pager2.startAutoScroll(2000)

        // Attached after the adapter is set, so the indicator binds to a pager that already holds
        // its three covers.
        spring_dots_indicator.setViewPager2(view_pager2)
    }

    /**
     * Each row click goes through setCallback, and only onFinished opens PlayFrameActivity with
     * the chosen frame.
     */
    private fun setupFrameList() {
        frameAdapter = FrameAdapter().apply {
            setOnItemFrameClickListener(object : FrameAdapter.OnFrameClickListener {
                override fun onFrameClick(frame: MoreFrame) {
                    setCallback(object : DialogHost.NavigationCallback {
                        override fun onFinished() {
                            // The frame and the favourite flag travel inside a nested Bundle
                            // stored under "key_bundle_frame", not as top-level extras.
                            // is_favorite_frame is always true from this screen.
                            val intent = Intent(activity, PlayFrameActivity::class.java).apply {
                                val bundle = Bundle().apply {
                                    putParcelable("key_frame", frame)
                                    putBoolean("is_favorite_frame", true)
                                }
                                putExtra("key_bundle_frame", bundle)
                            }
                            startActivity(intent)
                        }
                    })
                }
            })
        }

        rv_frame.apply {
            // Turns off nested scrolling so the list does not scroll on its own but moves with its
            // parent.
            setNestedScrollingEnabled(false)
            setAdapter(frameAdapter)
        }
    }

    /**
     * Observes with viewLifecycleOwner, so the observer is removed when the view is destroyed and
     * can only be registered once the view exists.
     */
    fun observeFrameState() {
        viewModel.frameState.observe(viewLifecycleOwner) { state ->
            when (state) {
                is IndexFrameState -> {}
                is MoreFramesLoaded -> {
                    // Both handled outcomes call stopPreparing, which pairs with the
                    // startPreparing call in HomeViewModel.loadFrames.
                    viewModel.stopPreparing()
                    val initialFrame = state.moreFrame[0]
                    updateFrames(state.moreFrame)
                }
                is EmptyFrameState -> {
                    viewModel.stopPreparing()
                    // Shows the dialog only while the fragment has a context. Otherwise the error
                    // is dropped without any message.
                    context?.let {
                        val message = getString(R.string.network_error)
                        showMessageDialog(message, it)
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Replaces the adapter's contents with the full list, disk frames first and remote ones after.
     */
    private fun updateFrames(frames: List<MoreFrame>) {
        frameAdapter?.setFrames(frames)
    }

    /**
     * A BlankFrameState is the only event that makes the view model publish MoreFramesLoaded.
     */
    fun loadFrames() {
        viewModel.loadFrames(BlankFrameState())
    }
}
