/*
 * Shows aspect-ratio choices as icon-and-label cells with one highlighted entry. Binding always
 * sets the label. Only when a Context is present does it set the icon, the label colour, the click
 * handler and the icon's selected state. A tap rebinds the previous and new cells and passes the
 * tapped RatioModel to the RatioCallback when its position is non-negative.
 */
package com.obvador.familyphoto.ui.customview.bottombar.adapter

import android.content.Context
import androidx.core.content.ContextCompat
import com.obvador.familyphoto.R
import com.obvador.familyphoto.base.BaseRecyclerAdapter
import com.obvador.familyphoto.base.BindingViewHolder
import com.obvador.familyphoto.data.model.`object`.model.RatioModel
import com.obvador.familyphoto.databinding.ItemBottomRatioBinding
import com.obvador.familyphoto.ui.customview.adjust.listener.RatioCallback

class RatioAdapter(
    val context: Context?, private val listener: RatioCallback
) : BaseRecyclerAdapter<RatioModel, ItemBottomRatioBinding>() {
    override fun getLayoutRes(position: Int) = R.layout.item_bottom_ratio

    var selectedPosition = 0

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: BindingViewHolder<ItemBottomRatioBinding>, position: Int) {
        val item = getItem(position)
        holder.binding.run {
            val correctPosition = findRelativeAdapterPositionIn(this@RatioAdapter, holder, position)
            txtRatio.setText(item.titleResId)
            // Without a Context the cell gets only its label. No icon, colour, selected state or
            // click handler is set on it.
            context?.let {
                imgRatio.setImageDrawable(ContextCompat.getDrawable(it, item.iconPResId))
                txtRatio.setTextColor(
                    ContextCompat.getColor(
                        it, if (selectedPosition == correctPosition) R.color.black_90 else R.color.text_color
                    )
                )
                imgRatio.setOnClickListener {
                    // For example, moving from 0 to 2 rebinds row 0 in text_color and row 2 in
                    // black_90 with its icon selected.
                    notifyItemChanged(selectedPosition)
                    selectedPosition = correctPosition
                    notifyItemChanged(selectedPosition)
                    if (correctPosition >= 0) {
                        listener.onRatioSelected(items[correctPosition])
                    }
                }
                imgRatio.isSelected = selectedPosition == correctPosition
            }
        }
        holder.binding.executePendingBindings()
    }
}
