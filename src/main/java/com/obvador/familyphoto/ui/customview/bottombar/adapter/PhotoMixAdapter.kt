/*
 * Lists mix filters in two display modes, switched by isMixMode, whose setter rebinds every row.
 * Outside mix mode every row shows viewSelected and no strength, and a tap calls clickWhenEmpty.
 * In mix mode each thumbnail is loaded, only a selected non-zero index is highlighted with its
 * progress, and a tap goes to FilterCallback with the index and item. postStrength updates the
 * selected item's progress on the UI thread and rebinds that row.
 */
package com.obvador.familyphoto.ui.customview.bottombar.adapter

import android.app.Activity
import android.content.Context
import android.view.View
import com.obvador.familyphoto.R
import com.obvador.familyphoto.base.BaseRecyclerAdapter
import com.obvador.familyphoto.base.BindingViewHolder
import com.obvador.familyphoto.ui.customview.adjust.listener.FilterCallback
import com.obvador.familyphoto.databinding.ItemPhotoMixBinding
import com.obvador.familyphoto.utils.bindLocalImage
import unnamed.setGone
import unnamed.setVisible
import com.library.photo.frame.filter.FilterItem

class PhotoMixAdapter(
    val context: Context,
    private val listener: FilterCallback,
    val clickWhenEmpty: () -> Unit,
) : BaseRecyclerAdapter<FilterItem, ItemPhotoMixBinding>() {

    var selectedPosition = 0
    /**
     * Changing the mode re-runs onBindViewHolder for all rows, and that is where the two modes
     * differ.
     */
    var isMixMode = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    private var updatingStrength = false

    override fun getLayoutRes(viewType: Int): Int = R.layout.item_photo_mix
    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: BindingViewHolder<ItemPhotoMixBinding>, position: Int) {
        val data = getItem(position)
        val absolutePosition = findRelativeAdapterPositionIn(this, holder, position)
        val binding = holder.binding

        // Outside mix mode the thumbnail is not loaded here, and every row gets the highlight.
        if (!isMixMode) {
            binding.viewSelected.visibility = View.VISIBLE
            binding.txtStrength.setGone()
        } else {
            (context as Activity).runOnUiThread {
                // If updatingStrength is true when this runs, the thumbnail load is skipped.
                if (updatingStrength) return@runOnUiThread
                binding.ivFilter.bindLocalImage(data.filterRes)
            }
            // Index 0 is never highlighted in mix mode. For example, index 2 selected with
            // progress 40 shows the highlight and "40", while every other row hides both.
            if (selectedPosition == absolutePosition && selectedPosition != 0) {
                binding.viewSelected.visibility = View.VISIBLE
                binding.txtStrength.text = items[absolutePosition].progress.toString()
                binding.txtStrength.setVisible()
            } else {
                binding.viewSelected.visibility = View.GONE
                binding.txtStrength.setGone()
            }
        }
        binding.ivFilter.setOnClickListener {
            handleMixClick(absolutePosition, data)
        }

        binding.txtFilterName.text = data.filterName ?: ""
        binding.executePendingBindings()
    }

    /**
     * Selection moves in both modes; only the callback differs, FilterCallback in mix mode and
     * clickWhenEmpty otherwise.
     */
    private fun handleMixClick(position: Int, filterItem: FilterItem) {
        notifyItemChanged(selectedPosition)
        selectedPosition = position
        notifyItemChanged(selectedPosition)
        if (isMixMode) {
            listener.onFilterSelected(position, filterItem)
        } else {
            clickWhenEmpty.invoke()
        }
    }

    /**
     * updatingStrength is true only while progress is written and that row is notified.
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
     * All rows are rebound, because the previous selection is not notified on its own.
     */
    fun setSelectedPositionAndRefresh(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()

    }
}
