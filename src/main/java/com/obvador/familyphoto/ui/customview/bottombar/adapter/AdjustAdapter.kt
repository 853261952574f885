/*
 * Shows the adjust tools as icon-and-title cells with one highlighted entry. Each bind picks the
 * title colour, black_90 when selected and text_color otherwise, and sets the icon's selected
 * state by comparing the cell's position with selectedPosition. A tap moves the selection, rebinds
 * the old and new cells, then reports the tapped AdjustItem to the AdjustListener.
 */
package com.obvador.familyphoto.ui.customview.bottombar.adapter

import android.content.Context
import androidx.core.content.ContextCompat
import com.obvador.familyphoto.R
import com.obvador.familyphoto.base.BaseRecyclerAdapter
import com.obvador.familyphoto.base.BindingViewHolder
import com.obvador.familyphoto.data.model.`object`.model.AdjustItem
import com.obvador.familyphoto.databinding.ItemAdjustBinding
import com.obvador.familyphoto.ui.customview.adjust.listener.AdjustListener

class AdjustAdapter(
    val context: Context?,
    private val listener: AdjustListener
) : BaseRecyclerAdapter<AdjustItem, ItemAdjustBinding>() {
    override fun getLayoutRes(position: Int) = R.layout.item_adjust

    /**
     * Index of the highlighted cell, starting at the first. Bind reads it, so a change shows only
     * after the affected rows rebind.
     */
    var selectedPosition = 0

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(
        holder: BindingViewHolder<ItemAdjustBinding>,
        position: Int
    ) {
        val item = getItem(position)
        val correctPosition = findRelativeAdapterPositionIn(this, holder, position)
        holder.binding.run {
            context?.let {
                imgBottom.setImageDrawable(ContextCompat.getDrawable(it, items[position].iconPResId))
                txtTitle.setTextColor(
                    ContextCompat.getColor(
                        it,
                        if (selectedPosition == correctPosition) R.color.black_90 else R.color.text_color
                    )
                )
            }
            imgBottom.setOnClickListener {
                if (correctPosition != -1) {
                    // The old cell is notified before the index moves so it redraws without the
                    // highlight. For example, moving from 2 to 5 rebinds row 2 in text_color and
                    // row 5 in black_90.
                    notifyItemChanged(selectedPosition)
                    selectedPosition = correctPosition
                    notifyItemChanged(selectedPosition)
                }
                // The listener is only called for a non-negative position.
                if (correctPosition >= 0)
                    listener.onAdjustSelected(items[correctPosition])
            }
            imgBottom.isSelected = selectedPosition == correctPosition
            txtTitle.text = context?.getString(items[correctPosition].titleResId)
        }
        holder.binding.executePendingBindings()
    }
}
