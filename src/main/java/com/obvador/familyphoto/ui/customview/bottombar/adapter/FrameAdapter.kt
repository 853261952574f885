/*
 * Shows frame thumbnails, loading each MoreFrame's imageThumbnail at 200 by 300 with center crop,
 * and highlights the tapped frame with layoutSelected. selectedPosition starts at -1, so no frame
 * is highlighted until the first tap. A tap rebinds the old and new rows and hands the MoreFrame
 * to FrameCallback.
 */
package com.obvador.familyphoto.ui.customview.bottombar.adapter

import android.content.Context
import android.view.View
import com.obvador.familyphoto.R
import com.obvador.familyphoto.base.BaseRecyclerAdapter
import com.obvador.familyphoto.base.BindingViewHolder
import com.obvador.familyphoto.data.remote.response.MoreFrame
import com.obvador.familyphoto.databinding.SubFrameItemBinding
import com.obvador.familyphoto.ui.customview.adjust.listener.FrameCallback
import com.obvador.familyphoto.utils.bindImage

class FrameAdapter(
    val context: Context?,
    private val listener: FrameCallback
) : BaseRecyclerAdapter<MoreFrame, SubFrameItemBinding>() {

    var selectedPosition: Int = -1

    override fun getLayoutRes(viewType: Int): Int {
        return R.layout.item_sub_iframe
    }

    override fun getItemCount(): Int = items.size


    override fun onBindViewHolder(holder: BindingViewHolder<SubFrameItemBinding>, position: Int) {
        val absolutePosition = findRelativeAdapterPositionIn(this, holder, position)
        val binding = holder.binding

        // With a null context the image is not loaded, but the highlight and click listener are
        // still set.
        context?.let {
            binding.ivFrame.bindImage(
                items[absolutePosition].imageThumbnail, centerCrop = true, width = 200, height = 300
            )
        }

        // The highlight is set on every bind so that a recycled holder drops a stale one.
        binding.layoutSelected.visibility = if (selectedPosition == absolutePosition) View.VISIBLE else View.GONE
        binding.ivFrame.setOnClickListener {
            notifyItemChanged(selectedPosition)
            selectedPosition = absolutePosition
            notifyItemChanged(selectedPosition)
            // The item is read from items at tap time, using the index captured at bind.
            listener.onFrameSelected(items[absolutePosition])
        }
        binding.executePendingBindings()

    }


}
