/*
 * Shows a bottom editor panel where the user picks a blur source from a horizontal image list and
 * a blur strength from a seek bar. Each choice is reported to a BottomEditorCallback. newInstance
 * packs the URI list and starting strength into the fragment arguments. initData reads them back,
 * takes the starting index and edit state from the host activity, fills the BlurAdapter, wires the
 * controls, and reports the first selection. bindEditorCallback must run before initData or any
 * click, because every reporting path uses the lateinit callback.
 */
package com.obvador.familyphoto.ui.screen.blurbg

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSeekBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obvador.familyphoto.R
import com.obvador.familyphoto.ViewIds
import com.obvador.familyphoto.databinding.FragmentBottomBlurBinding
import com.obvador.familyphoto.base.BaseStatefulActivity
import com.obvador.familyphoto.base.BaseActivity
import com.obvador.familyphoto.base.BaseBindingFragment
import com.obvador.familyphoto.interfaces.listener.BlurSelectListener
import com.obvador.familyphoto.base.callback.BottomEditorAction
import com.obvador.familyphoto.base.callback.BottomEditorCallback
import com.obvador.familyphoto.ui.screen.background.adapter.BlurAdapter
import com.obvador.familyphoto.ui.screen.background.adapter.SpacingItemDecoration

class BottomLayoutBgBlurFragment : BaseBindingFragment<FragmentBottomBlurBinding>() {

    companion object {
        val TAG: String = "BottomLayoutBgBlurFragment"
        /**
         * A null list leaves the URI key out of the arguments, so initData gets a null imageUris
         * and skips filling the adapter.
         */
        fun newInstance(arrayList: List<String>?, blurProgress: Int): BottomLayoutBgBlurFragment {
            val bottomLayoutBgBlurFragment = BottomLayoutBgBlurFragment()
            val bundle = Bundle()
            if (arrayList != null) {
                bundle.putStringArrayList("bundle-blur_string_uris", ArrayList(arrayList))
            }
            bundle.putInt("bundle-blur_progress", blurProgress)
            bottomLayoutBgBlurFragment.arguments = bundle
            return bottomLayoutBgBlurFragment
        }
    }

    private var layoutManager: LinearLayoutManager? = null
    private var isEditMode: Boolean = false
    /**
     * selectedIndex and selectedUri hold the current choice and are sent with every onBlurChanged
     * call.
     */
    var selectedIndex: Int = 0
    var selectedUri: String? = null
    lateinit var bottomEditorCallback: BottomEditorCallback
    private var imageUris: MutableList<String>? = null
    /**
     * Blur level in the range 1..25. It is stored one higher than the seek bar position.
     */
    private var blurProgress: Int = 25
    lateinit var mAdapter: BlurAdapter

    override val layoutId: Int get() = R.layout.fragment_bottom_background_blurimage

    override fun initView() {}

    override fun initData() {
        imageUris = arguments?.getStringArrayList("bundle-blur_string_uris")?.toMutableList()
        blurProgress = arguments?.getInt("bundle-blur_progress") ?: 25
        layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        // The host must be a BaseStatefulActivity, or this cast throws. The initial index and save
        // state come from it.
        val stateful = activity as BaseStatefulActivity<*, *>
        // The initial selection comes from the host activity's blurIndex.
        selectedIndex = stateful.blurIndex
        // A null saveEnabled counts as false. The value is later passed to addResource in
        // selectImage.
        isEditMode = stateful.getViewModel().saveEnabled.value ?: false

        mAdapter = BlurAdapter(activity, object : BlurSelectListener {
            override fun onBlurSelected(res: String, position: Int) {
                selectedUri = res
                selectedIndex = position
                // Reads the bar and adds one to match the listener's mapping, so a bar at 9
                // reports level 10.
                blurProgress = requireView().findViewById<AppCompatSeekBar>(ViewIds.seekbar_blur).progress + 1
                bottomEditorCallback.onBlurChanged(res, blurProgress, selectedIndex, hasAddedImages())
            }
        }).apply {
            imageUris?.let { uris ->
                uris.forEach { uri ->
                    resList.add(uri)
                    notifyDataSetChanged()
                }
                // When saving is enabled, the subtitle is added as an extra entry. The adapter
                // then holds more items than imageUris, so hasAddedImages returns true.
                if (stateful.getViewModel().saveEnabled.value == true) {
                    val subtitle = stateful.getViewModel().subtitle.value ?: ""
                    addResource(subtitle, false)
                }
                if (this.resList.size <= selectedIndex) {
                    selectedIndex = maxOf(0, this.resList.size - 1)
                }
                if (this.resList.size > 0) {
                    selectedUri = this.resList[selectedIndex]
                }
            }
        }

        requireView().findViewById<RecyclerView>(ViewIds.rv_common).apply {
            addItemDecoration(SpacingItemDecoration())
            layoutManager = this@BottomLayoutBgBlurFragment.layoutManager
            adapter = mAdapter
            requireView().findViewById<AppCompatSeekBar>(ViewIds.seekbar_blur).progress = 0
            mAdapter.notifyDataSetChanged()
        }

        requireView().findViewById<ImageView>(ViewIds.iv_close).setOnClickListener(::onCloseClick)
        requireView().findViewById<ImageView>(ViewIds.iv_done).setOnClickListener(::onConfirmClick)
        requireView().findViewById<AppCompatSeekBar>(ViewIds.seekbar_blur).max = 24
        // The bar shows level 1..25 as 0..24, the inverse of the listener's +1 mapping.
        requireView().findViewById<AppCompatSeekBar>(ViewIds.seekbar_blur).progress = blurProgress - 1
        // The listener is attached after the progress is set, so setting it does not report a
        // change.
        requireView().findViewById<AppCompatSeekBar>(ViewIds.seekbar_blur).setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // Seek bar range 0..24 maps to a blur level of 1..25
                    blurProgress = progress + 1
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {}

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    // Reports only when the touch ends, so a drag sends one change rather than one
                    // per step.
                    bottomEditorCallback.onBlurChanged(selectedUri, blurProgress, selectedIndex, hasAddedImages())
                }
            }
        )

        requireView().findViewById<ImageView>(ViewIds.iv_gallery).setOnClickListener(::onGalleryClick)
        requireView().findViewById<TextView>(ViewIds.tv_title_blur).setOnClickListener(::onTitleClick)

        // Syncs the adapter's highlight with the clamped index before the first report.
        mAdapter.selectedPosition = selectedIndex
        // The initial report is sent only when there is a selected URI. An empty list sends
        // nothing.
        selectedUri?.let {
            bottomEditorCallback.onBlurChanged(it, blurProgress, selectedIndex, hasAddedImages())
        }
    }

    private fun onCloseClick(view: View) {
        (activity as BaseActivity<*, *>).popFragment()
        // Close pops the panel first, then reports the BLURBACKGROUND action.
        bottomEditorCallback.onEditorAction(BottomEditorAction.BLURBACKGROUND)
    }

    private fun onConfirmClick(view: View) {
        (activity as BaseActivity<*, *>).popFragment()
        // Applies the adapter's own selected position, not selectedIndex, together with the
        // current level.
        bottomEditorCallback.onApplyBlur(mAdapter.selectedPosition, blurProgress)
    }

    private fun onGalleryClick(view: View) {
        bottomEditorCallback.onOpenGallery()
    }

    private fun onTitleClick(view: View) {
        bottomEditorCallback.onOpenGallery()
    }

    fun hasAddedImages(): Boolean {
        // True when the adapter holds more items than were passed in, e.g. 3 passed URIs and 4
        // adapter items.
        return mAdapter.resList.size > (imageUris?.size ?: 0)
    }

    fun bindEditorCallback(callback: BottomEditorCallback) {
        this.bottomEditorCallback = callback
    }

    /**
     * Selects the new image at position 0 and always reports it with the added flag set to true.
     */
    fun selectImage(uri: String?) {
        selectedUri = uri
        selectedIndex = 0
        mAdapter.selectedPosition = 0
        mAdapter.addResource(uri ?: "", isEditMode)
        // Set after the add, so only the first call passes the initial edit state to addResource
        // and later calls pass true.
        isEditMode = true
        bottomEditorCallback.onBlurChanged(uri, blurProgress, 0, true)
        mAdapter.notifyDataSetChanged()
    }
}
