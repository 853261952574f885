/*
 * Shows face styles as icon-and-title cells in the item_bottom_style layout, with one highlighted
 * entry. Binding picks the title colour, black_90 when selected and text_color otherwise, and sets
 * the icon's selected state by comparing the cell's position with selectedPosition. A tap on the
 * whole cell moves the selection, rebinds the old and new cells and passes the FaceStyleModel to
 * the StyleSelectListener.
 */
package com.obvador.familyphoto.ui.customview.bottombar.adapter

import android.content.Context
import androidx.core.content.ContextCompat
import com.obvador.familyphoto.R
import com.obvador.familyphoto.base.BaseRecyclerAdapter
import com.obvador.familyphoto.base.BindingViewHolder
import com.obvador.familyphoto.data.model.`object`.model.FaceStyleModel
import com.obvador.familyphoto.databinding.ItemBottomStyleBinding
import com.obvador.familyphoto.ui.customview.adjust.listener.StyleSelectListener

class StyleAdapter(
    val context: Context?,
    private var listener: StyleSelectListener
) : BaseRecyclerAdapter<FaceStyleModel, ItemBottomStyleBinding>() {
    override fun getLayoutRes(position: Int) = R.layout.item_bottom_style

    /**
     * Starts at 0, so the first style is highlighted before any tap. A caller that changes it must
     * notify the affected rows for them to redraw.
     */
    var selectedPosition = 0

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(
        holder: BindingViewHolder<ItemBottomStyleBinding>,
        position: Int
    ) {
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
            root.setOnClickListener {
                // Negative positions are ignored.
                if (correctPosition >= 0){
                    notifyItemChanged(selectedPosition)
                    selectedPosition = correctPosition
                    notifyItemChanged(selectedPosition)
                   listener.onStyleSelected(items[correctPosition])
                }

            }
            imgBottom.isSelected = selectedPosition == correctPosition
            txtTitle.text = context?.getString(items[correctPosition].titleResId)
        }
        holder.binding.executePendingBindings()
    }
}
