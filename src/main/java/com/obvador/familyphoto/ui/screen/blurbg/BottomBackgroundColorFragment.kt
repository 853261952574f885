/*
 * Shows a colour picker in the bottom editor panel. initData fills a ColorAdapter from EditorMenus
 * and preselects the stored position. Each tap wraps the colour in an EmptyImageSource and hands
 * it to the callback so the background changes at once. Close pops the fragment and returns the
 * callback to the BACKGROUND action. Done pops it, writes the last picked position into the
 * activity's view model and reports a COLOR background change. Taps made before setCallback is
 * called reach no one, since every callback call uses a safe call.
 */
package com.obvador.familyphoto.ui.screen.blurbg

import android.os.Bundle
import android.view.View
import com.obvador.familyphoto.R
import com.obvador.familyphoto.databinding.FragmentBottomBackgroundColorBinding
import com.obvador.familyphoto.base.BaseActivity
import com.obvador.familyphoto.base.BaseBindingFragment
import com.obvador.familyphoto.base.callback.BackgroundType
import com.obvador.familyphoto.base.callback.BottomEditorAction
import com.obvador.familyphoto.base.callback.BottomEditorCallback
import com.obvador.familyphoto.ui.screen.frame.adapter.ColorAdapter
import com.obvador.familyphoto.utils.frameassets.EditorMenus
import com.library.photo.frame.collage.model.EmptyImageSource
import kotlinx.android.synthetic.main.fragment_bottom_background_color.*

class BottomBackgroundColorFragment : BaseBindingFragment<FragmentBottomBackgroundColorBinding>(){

    companion object {
        private val TAG = "BottomBackgroundColorFragment"

        fun getTag(): String = TAG

        /**
         * Puts the starting selection into the arguments; initData reads it back under the same
         * key and passes it to adapter.selectItem, so it is treated as a list position.
         */
        fun newInstance(selectedColor: Int): BottomBackgroundColorFragment {
            val fragment = BottomBackgroundColorFragment()
            val args = Bundle()
            args.putInt("bundle-color_selected", selectedColor)
            fragment.arguments = args
            return fragment
        }
    }

    override val layoutId: Int get() = R.layout.fragment_bottom_background_color

    // Position of the picked colour item in the adapter, not the colour value itself; it stays -1
    // until initData reads the arguments.
    private var selectedColor = -1

    override fun initView() {

    }

    private var callback: BottomEditorCallback? = null

    fun getCallback(): BottomEditorCallback? = callback

    fun setCallback(callback: BottomEditorCallback) {
        this.callback = callback
    }

    override fun initData() {
        // A null arguments bundle gives -1, while a bundle without the key gives Bundle's default
        // of 0.
        selectedColor = arguments?.getInt("bundle-color_selected") ?: -1
        tv_title_name.text = getString(R.string.title_color)
        context?.let {
            val adapter = ColorAdapter(it)
            adapter.setColors(EditorMenus.getColorItems(it).toMutableList())

            adapter.setItemColorClickListener(object : ColorAdapter.ItemColorClickListener {
                override fun onColorClick(color: Int, position: Int) {
                    // Each tap builds a new EmptyImageSource carrying only the colour, so the
                    // callback can preview it while the tapped position is kept for Done.
                    val editor = EmptyImageSource()
                    editor.setColor(color)
                    callback?.onBackgroundSelected(editor)
                    selectedColor = position
                }
            })
            adapter.selectItem(selectedColor)
            rv_color.adapter = adapter
        }

        iv_close.setOnClickListener {
            onCloseClick(it)
        }
        iv_done.setOnClickListener {
            onDoneClick(it)
        }
    }

    private fun onCloseClick(view: View) {
        (activity as BaseActivity<*, *>).popFragment()
        callback?.onEditorAction(BottomEditorAction.BACKGROUND)
    }

    private fun onDoneClick(view: View) {
        (activity as BaseActivity<*, *>).apply {
            popFragment()
            // Written only on Done, so a position tapped before Close never reaches the shared
            // view model.
            getViewModel().selectedColor.value = selectedColor
            callback?.onBackgroundChanged(true, BackgroundType.COLOR)
        }
    }

}
