/*
 * Lists filter thumbnails with their names and marks the selected one with viewSelected. Except at
 * index 0, the selected entry also shows its progress value as a strength label. A tap rebinds the
 * old and new selections and passes the index and FilterItem to FilterCallback. postStrength
 * writes a new progress into the selected item on the UI thread and rebinds that row.
 * setSelectedPositionAndRefresh moves the selection from outside and rebinds everything.
 */
package com.obvador.familyphoto.ui.customview.bottombar.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.view.View
import com.obvador.familyphoto.R
import com.obvador.familyphoto.base.BaseRecyclerAdapter
import com.obvador.familyphoto.base.BindingViewHolder
import com.obvador.familyphoto.base.PhotoEditViewModel
import com.obvador.familyphoto.ui.customview.adjust.listener.FilterCallback
import com.obvador.familyphoto.databinding.ItemFilterBinding
import com.obvador.familyphoto.utils.bindLocalImage
import unnamed.setVisibleIf
import com.library.photo.frame.filter.FilterItem

class FilterAdapter(
    private val context: Context,
    private val bitmap: Bitmap,
    viewModel: PhotoEditViewModel,
    private val listener: FilterCallback
) : BaseRecyclerAdapter<FilterItem, ItemFilterBinding>() {

    var selectedPosition: Int = 0
    private var updatingStrength = false

    override fun getLayoutRes(viewType: Int): Int = R.layout.item_filter
    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: BindingViewHolder<ItemFilterBinding>, position: Int) {
        val data = getItem(position)
        val absolutePosition = findRelativeAdapterPositionIn(this, holder, position)
        val binding = holder.binding

        val imgView = binding.ivFilter
        imgView.bindLocalImage(data.filterRes)

        // Index 0 never shows the strength label. Otherwise the selected row shows its item's
        // progress; for example, progress 70 at index 3 reads "70".
        if (selectedPosition == absolutePosition) {
            binding.viewSelected.visibility = View.VISIBLE
            binding.txtStrength.setVisibleIf(selectedPosition != 0)
            if (selectedPosition != 0) {
                binding.txtStrength.text = items[absolutePosition].progress.toString()
            }
        } else {
            binding.viewSelected.visibility = View.GONE
        }

        binding.ivFilter.setOnClickListener {
            handleFilterClick(absolutePosition, data)
        }

        binding.txtFilterName.text = data.filterName ?: ""
        binding.executePendingBindings()
    }

    /**
     * The old row is rebound before selectedPosition changes so its highlight clears. The new row
     * is rebound before the listener runs.
     */
    private fun handleFilterClick(position: Int, filterItem: FilterItem) {
        notifyItemChanged(selectedPosition)
        selectedPosition = position
        notifyItemChanged(selectedPosition)
        listener.onFilterSelected(position, filterItem)
    }


    /**
     * The context is cast to Activity so the update runs through runOnUiThread. Progress is
     * written before notifyItemChanged so that the rebind reads the new value.
     */
    fun postStrength(strength: Int) {
        (context as Activity).runOnUiThread {
            updatingStrength = true
            items[selectedPosition].progress = strength
            notifyItemChanged(selectedPosition)
            updatingStrength = false
        }
    }

    /**
     * All rows are rebound rather than two, because the previous selection is overwritten without
     * its own notify.
     */
    fun setSelectedPositionAndRefresh(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()

    }
}
