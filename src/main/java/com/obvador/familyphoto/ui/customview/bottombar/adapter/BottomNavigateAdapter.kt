/*
 * Shows navigation entries, each with a title and a local icon, and forwards taps to the nested
 * NavigateListener. changeLayoutType switches every row between full width (FULL) and content
 * width (WRAP). It stores the mode and rebinds all rows, and onBindViewHolder replaces the root's
 * LinearLayout.LayoutParams on every bind.
 */
package com.obvador.familyphoto.ui.customview.bottombar.adapter

import android.view.ViewGroup
import android.widget.LinearLayout
import com.obvador.familyphoto.R
import com.obvador.familyphoto.base.BaseRecyclerAdapter
import com.obvador.familyphoto.base.BindingViewHolder
import com.obvador.familyphoto.data.model.`object`.model.NavigateModel
import com.obvador.familyphoto.data.model.`object`.model.SizeMode
import com.obvador.familyphoto.databinding.ItemBottomNavigateBinding
import com.obvador.familyphoto.utils.bindLocalImage
import com.obvador.familyphoto.utils.bindTimedClick

class BottomNavigateAdapter(private val listener: NavigateListener) :
    BaseRecyclerAdapter<NavigateModel, ItemBottomNavigateBinding>() {

    private var layoutType: SizeMode = SizeMode.FULL

    fun changeLayoutType(type: SizeMode) {
        layoutType = type
        notifyDataSetChanged()
    }

    override fun getLayoutRes(viewType: Int): Int {
        return R.layout.item_bottom_navigate
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: BindingViewHolder<ItemBottomNavigateBinding>, position: Int) {
        val item = getItem(position)
        when (layoutType) {
            SizeMode.FULL -> {
                // Fresh params are set on each bind, so a recycled holder never keeps the width of
                // the previous mode.
                holder.binding.root.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT )
            }
            SizeMode.WRAP -> {
                holder.binding.root.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT )
            }
        }
        holder.binding.txtTitle.setText(item.titleResId)
        holder.binding.imgBottom.bindLocalImage(item.iconPResId)
        // The lambda captures this bind's item, so a recycled holder reports the entry it
        // currently shows.
        holder.binding.root.bindTimedClick({
            listener.onNavigate(item)
        }, 300)
        holder.binding.executePendingBindings()

    }

    /**
     * Called with the NavigateModel bound to the tapped row.
     */
    interface NavigateListener {
        fun onNavigate(navigateModel: NavigateModel)
    }

}
