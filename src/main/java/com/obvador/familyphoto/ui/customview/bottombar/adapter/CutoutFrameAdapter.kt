/*
 * Shows a row list whose first row is a custom-frame entry and whose other rows are frame
 * thumbnails. setItems swaps in the whole list. getItemViewType picks the layout by position,
 * onCreateViewHolder inflates the matching binding, and onBindViewHolder gives each holder its
 * data. A tap on a thumbnail records its adapter position in selectedIndex and reports the frame
 * to the FrameListener. A tap on the custom entry calls onCustomFrameClick. Both holders are inner
 * classes, so they share the adapter's context, listener and selectedIndex.
 */
package com.obvador.familyphoto.ui.customview.bottombar.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.obvador.familyphoto.R
import com.obvador.familyphoto.data.remote.response.MoreFrame
import com.obvador.familyphoto.databinding.CustomFrameBinding
import com.obvador.familyphoto.databinding.FrameBinding
import com.obvador.familyphoto.ui.customview.adjust.listener.FrameListener
import com.obvador.familyphoto.utils.bindImage
import com.obvador.familyphoto.utils.setSingleClick

class CutoutFrameAdapter(
    val context: Context?,
    private val listener: FrameListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Written and read only inside onItemClick. It starts at 0, the custom entry's position, and
     * nothing here uses it to redraw rows.
     */
    private var selectedIndex = 0
    /**
     * Typed as Any so that element 0 can be any placeholder for the custom entry. Every later
     * element must be a MoreFrame.
     */
    private var items: List<Any>? = null

    fun setItems(objectList: List<Any>) {
        items = objectList
        // Replaces the whole list, so every row is rebound.
        notifyDataSetChanged()
    }

    /**
     * A null list shows no rows, not even the custom entry.
     */
    override fun getItemCount(): Int = items?.size ?: 0

    /**
     * Internal codes that getItemViewType returns and onCreateViewHolder compares. Their values
     * only need to differ from each other.
     */
    private val viewTypeCustom = 1
    private val viewTypeNormal = 2

    /**
     * Position 0 is always the custom entry, so items[0] is never read as a MoreFrame. The list
     * must still hold an element there for the frames at 1..n-1 to line up.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            viewTypeCustom
        } else {
            viewTypeNormal
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CustomFrameViewHolder) {
            holder.bind()
        } else {
            val frameViewHolder = holder as FrameViewHolder
            // Any element past index 0 that is not a MoreFrame throws ClassCastException here.
            frameViewHolder.bind(items?.get(position) as MoreFrame, position)
        }

    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        val binding: ViewDataBinding
        // Each view type inflates its own layout, and the cast must match that layout's binding
        // class.
        if (viewType == this.viewTypeCustom) {
            binding = DataBindingUtil.inflate(
                LayoutInflater.from(parent.context),
                R.layout.item_sub_cutout_custom, parent, false
            )

            holder = CustomFrameViewHolder(binding as CustomFrameBinding)
        } else {
            binding = DataBindingUtil.inflate(
                LayoutInflater.from(parent.context),
                R.layout.item_sub_cutout, parent, false
            )

            holder = FrameViewHolder(binding as FrameBinding)
        }

        return holder
    }


    inner class FrameViewHolder(private val binding: FrameBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(moreFrame: MoreFrame, position: Int) {
            // A null context means no thumbnail load and no click handler for this row.
            // executePendingBindings below still runs.
            if (context != null) {
                // Every frame is requested from bindImage with the same fixed 600 by 400 size and
                // centre crop, whatever its source size.
                binding.ivFrame.bindImage(
                    moreFrame.imageThumbnail,
                    centerCrop = true,
                    width = 600,
                    height = 400
                )
                // The listener is replaced on every bind, so it always captures the MoreFrame this
                // row shows now.
                binding.ivFrame.setOnClickListener {
                    onItemClick(this, binding, moreFrame, it)
                }
            }
            // Applies the binding's pending changes at once instead of on the next frame, so the
            // row is complete when RecyclerView lays it out.
            binding.executePendingBindings()
        }

        private fun onItemClick(
            holder: FrameViewHolder,
            binding: FrameBinding,
            moreFrame: MoreFrame,
            view: View
        ) {
            // The position is read at click time, so it reflects the row's current place in the
            // list. For example, tapping the third row stores 2 and reports frame index 1.
            selectedIndex = holder.absoluteAdapterPosition
            // The click animation plays only on the tapped thumbnail. Other rows are not redrawn.
            binding.ivFrame.startAnimation(
                AnimationUtils.loadAnimation(
                    context, R.anim.click_img_animation
                )
            )
            // The first item is the custom entry, so frame indexes start one position later
            listener.onFrameSelected(moreFrame, selectedIndex - 1)
        }
    }


    /**
     * Used only for position 0, and it reads nothing from items.
     */
    inner class CustomFrameViewHolder(private val binding: CustomFrameBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind() {
            if (context != null) {
                // The custom entry takes no data from the list, so binding only attaches this
                // handler. The handler animates the icon before it calls onCustomFrameClick.
                binding.ivFrame setSingleClick {
                    binding.ivFrame.startAnimation(
                        AnimationUtils.loadAnimation(
                            context, R.anim.click_img_animation
                        )
                    )
                    listener.onCustomFrameClick()
                }
            }
            binding.executePendingBindings()
        }
    }
}
