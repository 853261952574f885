/*
 * Binds each ColorState to a row that paints its color and shows a check icon only where the row's
 * position equals selectedPosition. A click rebinds the old and new selected rows through
 * notifyItemChanged, then passes the color to the ColorCallback. The color, icon and click
 * listener are set only while context is non-null.
 */
package com.obvador.familyphoto.ui.customview.bottombar.adapter

import android.content.Context
import android.view.View
import com.obvador.familyphoto.R
import com.obvador.familyphoto.base.BaseRecyclerAdapter
import com.obvador.familyphoto.base.BindingViewHolder
import com.obvador.familyphoto.data.model.brush.ColorState
import com.obvador.familyphoto.databinding.BottomColorBinding
import com.obvador.familyphoto.ui.customview.adjust.listener.ColorCallback
import unnamed.setGone
import unnamed.setVisible

class BottomColorAdapter(val context: Context?,
                         private val listener: ColorCallback) : BaseRecyclerAdapter<ColorState, BottomColorBinding>() {

    /**
     * Starts at 1, so the second item shows the check icon before any click.
     */
    var selectedPosition = 1

    override fun getItemCount(): Int = items.size


    override fun getLayoutRes(position: Int): Int = R.layout.item_bottom_draw_color

    override fun onBindViewHolder(holder: BindingViewHolder<BottomColorBinding>, position: Int) {
        val item = this.getItem(position)
        val binding = holder.binding
        val itemPosition = findRelativeAdapterPositionIn(this, holder, position)
        if (context != null) {
            binding.viewColor.setBackgroundColor(item.color)
            if (selectedPosition == itemPosition) {
                binding.ivBottomColor.setVisible()
            } else {
                binding.ivBottomColor.setGone()
            }
            binding.root.setOnClickListener {
                onColorClick(itemPosition, item, it)
            }
        }
        binding.executePendingBindings()
    }

    private fun onColorClick(position: Int, color: ColorState, view: View) {
        // Rebinding the old row first hides its icon. For example, with selection 1 and a click on
        // row 3, rows 1 and 3 both rebind.
        notifyItemChanged(selectedPosition)
        selectedPosition = position
        notifyItemChanged(selectedPosition)
        // A negative position still moves the selection but is not reported to the listener.
        if (position >= 0) {
            listener.onColorSelected(color)
        }
    }
}
