/*
 * Shows blend thumbnails with one highlighted row, selectedPosition, and keeps a remembered row
 * per mode in blendValue, lightValue and borderValue. A tap updates both the highlight and the
 * current mode's memory, then tells the BlendCallback. setBlendType moves the highlight to the new
 * mode's memory. setStrength writes the strength onto the selected BlendItem itself.
 */
package com.obvador.familyphoto.ui.customview.bottombar.adapter

import android.content.Context
import android.view.View
import com.bumptech.glide.Glide
import com.obvador.familyphoto.R
import com.obvador.familyphoto.base.BaseRecyclerAdapter
import com.obvador.familyphoto.base.BindingViewHolder
import com.obvador.familyphoto.databinding.ItemFilterBinding
import com.obvador.familyphoto.ui.customview.adjust.listener.BlendCallback
import com.library.photo.frame.filter.BlendItem
import com.library.photo.frame.filter.BlendType
import unnamed.setGone
import unnamed.setVisibleIf

/**
 * One list shared by the BLEND, LIGHTFX and BORDER modes. The selected item shows a strength
 * panel.
 */
class BlendAdapter(
    val context: Context,
    private val listener: BlendCallback
) : BaseRecyclerAdapter<BlendItem, ItemFilterBinding>() {
    override fun getLayoutRes(position: Int) = R.layout.item_filter

    /**
     * Compared against correctPosition in onBindViewHolder; it starts at 0, the row that never
     * shows a strength number.
     */
    var selectedPosition = 0

    // Each blend type remembers its own selected position
    var blendValue = 0
    var lightValue = 0
    var borderValue = 0
    /**
     * Changed only through setBlendType, which also restores that mode's remembered row.
     */
    var blendType = BlendType.BLEND
        private set

    /**
     * Restores the index remembered for the new mode before redrawing. Any other mode keeps the
     * current selection. If 4 was picked earlier in LIGHTFX, switching back highlights 4.
     */
    fun setBlendType(blendType: BlendType) {
        when (blendType) {
            BlendType.BLEND -> {
                selectedPosition = blendValue
            }
            BlendType.LIGHTFX -> {
                selectedPosition = lightValue
            }
            BlendType.BORDER -> {
                selectedPosition = borderValue
            }
            else -> {}
        }
        this.blendType = blendType
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Clears the BLEND and LIGHTFX memory only. borderValue and selectedPosition are left as they
     * are.
     */
    fun resetValues() {
        blendValue = 0
        lightValue = 0
    }

    /**
     * Moves the highlight without updating the per-mode memory or notifying the listener.
     */
    fun selectPosition(position: Int){
        selectedPosition = position
        notifyDataSetChanged()
    }

    /**
     * Writes onto the selected item, so selectedPosition must index into items.
     */
    fun setStrength(strength: Int) {
        // The strength goes onto the item, not into the per-mode memory; the full redraw refreshes
        // the number shown.
        items[selectedPosition].progress = strength
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(
        holder: BindingViewHolder<ItemFilterBinding>,
        position: Int
    ) {
        val item = getItem(position)
        // Highlight checks and stored indices use correctPosition rather than the raw bind
        // position.
        val correctPosition = findRelativeAdapterPositionIn(this, holder, position)
        // Only the selected row shows the strength layout.
        if (selectedPosition == correctPosition) {
            holder.binding.run {
                viewSelected.visibility = View.VISIBLE
                if (blendType != BlendType.BORDER) {
                    // Item 0 never shows a number, and BORDER never shows one at all.
                    txtStrength.setVisibleIf(selectedPosition != 0)
                } else {
                    txtStrength.setGone()
                }
                // Row 3 selected with progress 60 shows "60" in BLEND or LIGHTFX; in BORDER the
                // text is set but stays hidden.
                if (selectedPosition != 0) {
                    txtStrength.text = item.progress.toString()
                }
            }
        } else {
            // Unselected rows hide the whole strength layout, so recycled views do not keep an old
            // highlight.
            holder.binding.viewSelected.visibility = View.GONE
        }
        Glide.with(context).load(item.blendRes).into(holder.binding.ivFilter)
        // The listener captures this bind's item and position; rebinding the row replaces it.
        holder.binding.ivFilter.setOnClickListener {
            // Redraw the old row, record the new index in the current mode's memory, then redraw
            // the new row.
            notifyItemChanged(selectedPosition)
            selectedPosition = correctPosition


            when (blendType) {
                BlendType.BLEND -> {
                    blendValue = correctPosition
                }
                BlendType.LIGHTFX -> {
                    lightValue = correctPosition
                }
                BlendType.BORDER -> {
                    borderValue = correctPosition
                }
                else -> {}
            }
            // Tapping the row that is already selected redraws it twice and still calls the
            // listener.
            notifyItemChanged(selectedPosition)
            // The index is passed along with the item.
            listener.onBlendSelected(correctPosition, item)
        }
        // A null name shows as empty text.
        holder.binding.txtFilterName.text = item.blendName.orEmpty()
        // Applies the binding now rather than on the next frame, so the row is correct before it
        // is measured.
        holder.binding.executePendingBindings()
    }
}
