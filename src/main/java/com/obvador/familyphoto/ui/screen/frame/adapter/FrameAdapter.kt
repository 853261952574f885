/*
 * Shows frames as a grid or list of thumbnails. setFrames swaps the list and redraws everything.
 * Each row loads its frame's imageThumbnail into ivFrame through the shared image binder. A tap
 * hands the bound MoreFrame to the OnFrameClickListener. Every row reports the same view type, so
 * all rows come from one pool of holders.
 */
package com.obvador.familyphoto.ui.screen.frame.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.obvador.familyphoto.R
import com.obvador.familyphoto.data.remote.response.MoreFrame
import com.obvador.familyphoto.databinding.ItemFrameBinding
import com.obvador.familyphoto.utils.BindingAdapters

class FrameAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var frames: List<MoreFrame> = ArrayList()
    private var listener: OnFrameClickListener? = null
    /**
     * Returned for every position, so RecyclerView never separates rows into different pools.
     */
    private val viewType = 2

    fun setFrames(dataList: List<MoreFrame>) {
        this.frames = dataList
        notifyDataSetChanged()
    }

    fun setOnItemFrameClickListener(onItemFrameClick: OnFrameClickListener) {
        this.listener = onItemFrameClick
    }

    override fun getItemCount(): Int {
        return frames.size
    }


    override fun getItemViewType(position: Int): Int {
        val frame = frames[position]
        return viewType
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is FrameViewHolder) {
            holder.bind(frames.get(position), listener)
        }
    }

    /**
     * The item_favorite_iframe layout is inflated as ItemFrameBinding. bind checks that type
     * before touching its views.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = DataBindingUtil.inflate<ItemFrameBinding>(
            LayoutInflater.from(parent.context),
            R.layout.item_favorite_iframe, parent, false
        )
        return FrameViewHolder(binding)
    }

    inner class FrameViewHolder(private val binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(iframe: MoreFrame, listener: OnFrameClickListener?) {
            if (binding is ItemFrameBinding) {
                // The thumbnail URL, flags and the numbers 200 and 300 are passed through
                // unchanged to the shared image binder.
                BindingAdapters.bindImage(binding.ivFrame, iframe.imageThumbnail, null, true, false, false, false, false, false, 200, 300)
                BindingAdapters.bindSafeClick(
                    binding.ivFrame,
                    onClick = {
                        if (bindingAdapterPosition != RecyclerView.NO_POSITION) {
                            listener?.let {
                                it.onFrameClick(iframe)
                            }
                        }
                    }
                )
            }
        }
    }

    interface OnFrameClickListener {
        fun onFrameClick(frame: MoreFrame)
    }
}
