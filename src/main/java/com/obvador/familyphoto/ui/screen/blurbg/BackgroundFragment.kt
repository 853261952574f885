/*
 * Shows a horizontal row of background options that the view model loads, and opens the matching
 * bottom panel when the user picks one. initView observes backgroundsLiveData and starts the load.
 * Each list that arrives stops the preparing state and replaces the adapter's data. initData
 * creates the adapter, and until it exists any arriving list is dropped by the null-safe calls.
 * Sub-panels receive the same editor callback plus starting values read from the hosting
 * activity's view model, and gallery image URIs travel in the fragment arguments under one bundle
 * key.
 */
package com.obvador.familyphoto.ui.screen.blurbg

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvador.familyphoto.R
import com.obvador.familyphoto.ViewIds
import com.obvador.familyphoto.base.BaseStatefulActivity
import com.obvador.familyphoto.base.BaseViewModelFragment
import com.obvador.familyphoto.data.model.`object`.model.BackgroundModel
import com.obvador.familyphoto.data.model.`object`.model.CommonType
import com.obvador.familyphoto.databinding.FragmentBottomLayoutBackgroundBinding
import com.obvador.familyphoto.base.callback.BackgroundType
import com.obvador.familyphoto.base.callback.BottomEditorAction
import com.obvador.familyphoto.base.callback.BottomEditorCallback
import com.obvador.familyphoto.interfaces.listener.BackgroundSelectListener
import com.obvador.familyphoto.ui.screen.background.adapter.BackgroundAdapter
import com.obvador.familyphoto.ui.screen.background.adapter.SpacingItemDecoration
import com.obvador.familyphoto.utils.BindingAdapters
import org.koin.androidx.viewmodel.ext.android.viewModel

class BackgroundFragment : BaseViewModelFragment<FragmentBottomLayoutBackgroundBinding, BackgroundViewModel>(), BackgroundSelectListener {
    private var adapter: BackgroundAdapter? = null
    private var backgroundModel: BackgroundModel? = null
    private var imageUris: List<String>? = null
    var callback: BottomEditorCallback? = null

    override val viewModel: BackgroundViewModel by viewModel()

    override fun getLayoutId(): Int = R.layout.fragment_bottom_layout_background

    /**
     * Takes the view model and fragment as parameters instead of using this. If initData has not
     * created the adapter yet, the list is ignored but preparing still stops.
     */
    private fun onBackgroundsLoaded(viewModel: BackgroundViewModel, fragment: BackgroundFragment, list: List<BackgroundModel>) {
        viewModel.stopPreparing()
        fragment.adapter?.setData(list)
        fragment.adapter?.notifyDataSetChanged()
    }

    // super.popBackStack() skips this class's override, which would notify the callback again.
    private fun setupToolbarActions() {
        // Both buttons are looked up inside the toolbar_outline view. Each one sends exactly one
        // callback event before popping: Close sends an editor action, and Done sends a BACKGROUND
        // change.
        BindingAdapters.bindSingleClick(requireView().findViewById<View>(ViewIds.toolbar_outline).findViewById<ImageView>(ViewIds.iv_close)) {
            callback?.onEditorAction(BottomEditorAction.MAINBAACKGROUND)
            super.popBackStack()
        }
        BindingAdapters.bindSingleClick(requireView().findViewById<View>(ViewIds.toolbar_outline).findViewById<ImageView>(ViewIds.iv_done)) {
            callback?.onBackgroundChanged(false, BackgroundType.BACKGROUND)
            super.popBackStack()
        }
    }

    private fun applyColorBackground() {
        // Falls back to -1 when the activity's selectedColor has no value yet.
        val colorFragment = BottomBackgroundColorFragment.newInstance((activity as BaseStatefulActivity<*, *>).getViewModel().selectedColor.value ?: -1)
        // The callback is forwarded only when one is set, so with a null callback the child panel
        // is added without one.
        callback?.let { colorFragment.setCallback(it) }
        addBottomFragment(colorFragment, BottomBackgroundColorFragment.getTag(), true, 0)
    }

    private fun applyGalleryBackground() {
        // Reads the URIs that newInstance stored. The result is null when newInstance was given a
        // null list, because the key is then never written.
        imageUris = arguments?.getStringArrayList("bundle-layout_bg_string_uris")
        // Falls back to 25 when blurProgress has no value yet.
        val blurFragment = BottomLayoutBgBlurFragment.newInstance(imageUris, (activity as BaseStatefulActivity<*, *>).getViewModel().blurProgress.value ?: 25)
        callback?.let { blurFragment.bindEditorCallback(it) }
        addBottomFragment(blurFragment, BottomLayoutBgBlurFragment.TAG, true, 0)
    }

    private fun applyTextureBackground() {
        // titleResId comes from the model that onBackgroundChanged stored just before this call.
        // The sticker index falls back to -1 when the activity has no value yet.
        val commonFragment = BottomCommonFragment.newInstance(CommonType.TEXTURE, backgroundModel?.titleResId, (activity as BaseStatefulActivity<*, *>).getViewModel().stickerIndex.value ?: -1)
        callback?.let { commonFragment.setCallback(it) }
        addBottomFragment(commonFragment, BottomCommonFragment.getTag(), true, 0)
    }

    /**
     * Any path that calls this override sends MAINBAACKGROUND first. The toolbar buttons avoid it
     * so the event is not sent twice.
     */
    override fun popBackStack() {
        callback?.onEditorAction(BottomEditorAction.MAINBAACKGROUND)
        super.popBackStack()
    }

    /**
     * Stores the picked model so applyTextureBackground can read its titleResId. WHITE opens no
     * panel and sends null straight to the callback. Types with no branch are ignored.
     */
    override fun onBackgroundChanged(backgroundModel: BackgroundModel) {
        this.backgroundModel = backgroundModel
        when (backgroundModel.type) {
            CommonType.TEXTURE -> applyTextureBackground()
            CommonType.COLOR -> applyColorBackground()
            CommonType.WHITE -> callback?.onBackgroundSelected(null)
            CommonType.GALLERY -> applyGalleryBackground()
            else -> Unit
        }
    }

    override fun initView() {
        // The observer is bound to the fragment's lifecycle (this), not the view's.
        viewModel.backgroundsLiveData.observe(this) { list ->
            onBackgroundsLoaded(viewModel, this, list)
        }
        viewModel.loadBackgrounds(activity as Activity)
        setupToolbarActions()
    }

    override fun initData() {
        // Passes this fragment, which implements BackgroundSelectListener, as the adapter's second
        // argument.
        adapter = BackgroundAdapter(activity, this)
        requireView().findViewById<RecyclerView>(ViewIds.rv_background).adapter = adapter
        requireView().findViewById<RecyclerView>(ViewIds.rv_background).addItemDecoration(SpacingItemDecoration())
        // A single scrolling row.
        val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(ViewIds.rv_background).layoutManager = layoutManager
        adapter?.notifyDataSetChanged()
    }

    companion object {
        /**
         * Copies the list into an ArrayList because putStringArrayList requires one. A null list
         * leaves the key out entirely.
         */
        fun newInstance(list: List<String>?): BackgroundFragment {
            val fragment = BackgroundFragment()
            val bundle = Bundle()
            if (list != null) {
                bundle.putStringArrayList("bundle-layout_bg_string_uris", ArrayList(list))
            }
            fragment.arguments = bundle
            return fragment
        }
    }
}
