/*
 * Hosts the bottom panel that lists background resources as either textures loaded from assets or
 * colours, depending on the CommonType in its arguments. For TEXTURE, initData asks
 * CommonViewModel to read an asset folder named after the title. initView's observer then builds
 * the adapter once that list arrives and restores the selection from the activity's view model.
 * For COLOR, the adapter is built at once from a ColorResourceList. Item clicks and selections
 * reach the callback through the CommonTypeListener methods. Clicks also save the adapter's
 * selection into the activity view model, and initView's observer reads it back when a texture
 * list arrives.
 */
package com.obvador.familyphoto.ui.screen.blurbg

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvador.familyphoto.R
import com.obvador.familyphoto.data.model.`object`.model.CommonType
import com.obvador.familyphoto.databinding.FragmentBottomCommonBinding
import com.obvador.familyphoto.base.BaseActivity
import com.obvador.familyphoto.base.BaseViewModelFragment
import com.obvador.familyphoto.base.callback.BackgroundType
import com.obvador.familyphoto.base.callback.BottomEditorAction
import com.obvador.familyphoto.base.callback.BottomEditorCallback
import com.obvador.familyphoto.interfaces.listener.CommonTypeListener
import com.obvador.familyphoto.ui.screen.background.adapter.CommonTypeAdapter
import com.obvador.familyphoto.ui.screen.background.adapter.SpacingItemDecoration
import com.obvador.familyphoto.utils.putEnum
import com.library.photo.frame.collage.model.BackgroundResource
import com.library.photo.frame.collage.model.ColorResourceList
import kotlinx.android.synthetic.main.fragment_bottom_common.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class BottomCommonFragment : BaseViewModelFragment<FragmentBottomCommonBinding,
        CommonViewModel>(), CommonTypeListener {

    companion object {
        private val TAG = "BottomCommonFragment"

        fun getTag(): String = TAG

        /**
         * A null textureSelected is stored as 0, so the -1 fallback in initData applies only when
         * the arguments bundle itself is null.
         */
        fun newInstance(commonType: CommonType,
                        titleResid: String?,
                        textureSelected: Int?): BottomCommonFragment {
            val fragment = BottomCommonFragment()
            val args = Bundle()
            putEnum(args, "bundle-common_type", commonType)
            args.putString("bundle-title_resid", titleResid)
            args.putInt("bundle-texture_selected", textureSelected ?: 0)
            fragment.arguments = args
            return fragment
        }

    }

    override fun getLayoutId(): Int = R.layout.fragment_bottom_common

    private var commonType: CommonType? = null
    private var callback: BottomEditorCallback? = null
    private var textureSelected = -1
    private var adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>? = null
    private var layoutManager: LinearLayoutManager? = null
    private var titleResid: String? = null
    override val viewModel: CommonViewModel by viewModel()

    fun getCallback(): BottomEditorCallback? = callback

    fun setCallback(callback: BottomEditorCallback) {
        this.callback = callback
    }

    /**
     * Notifies the callback before the base class pops, so for texture and colour modes a back
     * press returns the editor to the BACKGROUND action just as the close button does.
     */
    override fun popBackStack() {
        dispatchBackEvent()
        super.popBackStack()
    }

    fun dispatchBackEvent() {
        // Other types, or a null type when the arguments are missing, send no event.
        if (commonType == CommonType.TEXTURE || commonType == CommonType.COLOR) {
            callback?.onEditorAction(BottomEditorAction.BACKGROUND)
        }
    }

    override fun initView() {
        // Each emitted list replaces the adapter, which is always built as TEXTURE because only
        // the texture branch loads through the view model. It takes the activity's saved
        // stickerItem and the position passed in the arguments.
        viewModel.getCommons().observe(this) { list ->
            viewModel.stopPreparing()
            adapter = CommonTypeAdapter(list, activity, CommonType.TEXTURE, this)
            rv_common.adapter = adapter
            (activity as BaseActivity<*, *>).getViewModel().let { viewModel ->
                (adapter as CommonTypeAdapter).selectedItem = viewModel.stickerItem.value
                (adapter as CommonTypeAdapter).selectedPosition = textureSelected
                adapter?.notifyDataSetChanged()
            }
        }
    }

    override fun initData() {
        // A negative stored value falls back to TEXTURE; any other value is used as an index into
        // CommonType.values(), so 1 picks the second constant.
        commonType = arguments?.getInt("bundle-common_type")
            ?.let { if (it >= 0) CommonType.values()[it] else CommonType.TEXTURE }
        titleResid = arguments?.getString("bundle-title_resid")
        textureSelected = arguments?.getInt("bundle-texture_selected") ?: -1
        layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        when (commonType) {
            CommonType.TEXTURE -> titleResid?.let { text ->
                tv_title_name.text = text
                // The title doubles as the asset subfolder, so a title of Wood loads
                // common_bg/basic/Wood; the adapter stays null until the observer in initView
                // receives the list.
                viewModel.loadCommonsAsset(activity as Activity, "common_bg/basic/$text")
            }
            CommonType.COLOR -> {
                tv_title_name.text = getString(R.string.title_color)
                ColorResourceList(context, "color").let {
                    adapter = CommonTypeAdapter(it.items, activity,
                        CommonType.COLOR, this)
                }
            }
            else -> {
            }
        }

        rv_common.addItemDecoration(SpacingItemDecoration())
        rv_common.layoutManager = layoutManager
        // For TEXTURE this sets a null adapter until the load finishes, and the safe call below
        // then does nothing.
        rv_common.adapter = adapter
        adapter?.notifyDataSetChanged()

        iv_close.setOnClickListener {
            onCloseClick(it)
        }
        iv_done.setOnClickListener {
            onDoneClick(it)
        }
    }

    private fun onCloseClick(view: View) {
        (activity as BaseActivity<*, *>).popFragment()
        dispatchBackEvent()
    }

    private fun onDoneClick(view: View) {
        (activity as BaseActivity<*, *>).popFragment()
        callback?.onBackgroundChanged(true, BackgroundType.COMMON)
    }

    override fun onItemClicked(res: BackgroundResource) {
        (activity as BaseActivity<*, *>).getViewModel().let { viewModel ->
            viewModel.stickerIndex.value = (adapter as CommonTypeAdapter).selectedPosition
            viewModel.stickerItem.value = (adapter as CommonTypeAdapter).selectedItem
        }
        callback?.onBackgroundSelected(res)
    }

    override fun onItemSelected(res: BackgroundResource) {
        // Selecting only previews the resource; a click commits it through onBackgroundSelected.
        callback?.onBackgroundPreview(res)
    }
}
