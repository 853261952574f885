/*
 * Shows bottom navigation entries, each with a title, a locally bound icon and a selected state
 * taken from selectedPosition. A tap moves selectedPosition, rebinds the old and new cells and
 * calls NavigateListener.onNavigate with the tapped SubNavigateModel. The tap handler is attached
 * through BindingAdapters.bindTimedClick, with 500 as its last argument.
 */
package com.obvador.familyphoto.ui.customview.bottombar.adapter

import com.obvador.familyphoto.R
import com.obvador.familyphoto.base.BaseRecyclerAdapter
import com.obvador.familyphoto.base.BindingViewHolder
import com.obvador.familyphoto.data.model.`object`.model.SubNavigateModel
import com.obvador.familyphoto.databinding.ItemBottomNavigateBinding
import com.obvador.familyphoto.utils.BindingAdapters

class NavigateAdapter(
    private val listener: NavigateListener
) : BaseRecyclerAdapter<SubNavigateModel, ItemBottomNavigateBinding>() {
    override fun getLayoutRes(position: Int) = R.layout.item_bottom_navigate
    var selectedPosition = 0

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(
        holder: BindingViewHolder<ItemBottomNavigateBinding>,
        position: Int
    ) {
        val item = getItem(position)
        val correctPosition = findRelativeAdapterPositionIn(this, holder, position)
        holder.binding.run {
            txtTitle.setText(item.titleResId)
            BindingAdapters.bindLocalImage(imgBottom, item.iconPResId.orEmpty())
            // For example, with selectedPosition 1, only the icon bound at 1 is marked selected.
            imgBottom.isSelected = selectedPosition == correctPosition
            BindingAdapters.bindTimedClick(
                root,
                {
                    notifyItemChanged(selectedPosition)
                    selectedPosition = correctPosition
                    notifyItemChanged(selectedPosition)
                    listener.onNavigate(item)
                },
                500
            )
            executePendingBindings()
        }
    }

    /**
     * Receives the model of each tapped entry after the selection has already moved to it.
     */
    interface NavigateListener {
        fun onNavigate(model: SubNavigateModel)
    }

}
