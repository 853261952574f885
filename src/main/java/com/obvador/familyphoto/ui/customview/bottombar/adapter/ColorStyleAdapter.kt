/*
 * Shows selectable style entries as icon-and-title cells, with a caller-chosen colour pair for
 * selected and unselected titles. Binding compares each cell's position with selectedPosition to
 * pick the title colour and the icon's selected state. A tap on the root view moves the selection,
 * rebinds the old and new cells and hands the TitledIcon to the PartFaceSelectListener. setColors
 * swaps the colour pair and redraws every cell.
 */
package com.obvador.familyphoto.ui.customview.bottombar.adapter

import android.content.Context
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.obvador.familyphoto.R
import com.obvador.familyphoto.base.BaseRecyclerAdapter
import com.obvador.familyphoto.base.BindingViewHolder
import com.obvador.familyphoto.data.model.`object`.model.TitledIcon
import com.obvador.familyphoto.databinding.ItemBottomStyleBinding
import com.obvador.familyphoto.ui.customview.adjust.listener.PartFaceSelectListener

class ColorStyleAdapter(
    val context: Context?,
    private var listener: PartFaceSelectListener
) : BaseRecyclerAdapter<TitledIcon, ItemBottomStyleBinding>() {
    override fun getLayoutRes(position: Int) = R.layout.item_bottom_style

    var selectedPosition = 0

    /**
     * Colour resource ids are read on every bind. The private setters leave setColors as the only
     * way to change them, so a change always comes with a full refresh.
     */
    @ColorRes
    var selectedColor = R.color.white
        private set

    @ColorRes
    var unselectedColor = R.color.white_opacity
        private set
    fun setColors(@ColorRes selectedColor: Int, @ColorRes unselectedColor: Int) {
        this.selectedColor = selectedColor
        this.unselectedColor = unselectedColor
        // Every row rebinds because either colour can apply to any visible title.
        notifyDataSetChanged()
    }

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
                imgBottom.setImageDrawable(ContextCompat.getDrawable(it, items[position].iconRes))
                txtTitle.setTextColor(
                    ContextCompat.getColor(
                        it,
                        if (selectedPosition == correctPosition) selectedColor else unselectedColor
                    )
                )
            }
            root.setOnClickListener {
                // A negative position leaves the selection and the listener untouched.
                if (correctPosition >= 0){
                    notifyItemChanged(selectedPosition)
                    selectedPosition = correctPosition
                    notifyItemChanged(selectedPosition)
                    listener.onItemSelected(items[correctPosition])
                }
            }
            imgBottom.isSelected = selectedPosition == correctPosition
            txtTitle.text = context?.getString(items[correctPosition].titleRes)
        }
        holder.binding.executePendingBindings()
    }
}
