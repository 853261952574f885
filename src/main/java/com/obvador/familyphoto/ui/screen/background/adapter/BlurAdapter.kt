/*
 * Shows a row of blur thumbnails, loaded by Glide from string sources, with one highlighted as
 * selected. Callers push sources through addResource, which inserts or replaces at the front and
 * then redraws every row. bind paints each thumbnail and its highlight from selectedPosition. On a
 * tap it moves the highlight and reports the source and its position to the BlurSelectListener.
 */
package com.obvador.familyphoto.ui.screen.background.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.obvador.familyphoto.R
import com.obvador.familyphoto.databinding.BlurItemBinding
import com.obvador.familyphoto.interfaces.listener.BlurSelectListener

class BlurAdapter(
    val activity: FragmentActivity?, val mBackgroundBlurSelected: BlurSelectListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Starts at 0, so the first thumbnail is highlighted before any tap; inserting at the front
     * does not shift it, so the highlight then sits on the newly added item.
     */
    var selectedPosition = 0 //default selected position

    val resList = mutableListOf<String>()

    /**
     * With replace set, index 0 must already exist or the list access throws; otherwise the new
     * source goes ahead of the rest, e.g. [a, b] becomes [n, a, b].
     */
    fun addResource(newRes: String, replace: Boolean) {
        if (replace) {
            resList[0] = newRes
        } else {
            resList.add(0, newRes)
        }
        notifyDataSetChanged()
    }

    inner class BlurViewHolder(private val binding: BlurItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind() {
            if (activity != null) {
                Glide.with(activity).load(resList[absoluteAdapterPosition])
                    .apply(RequestOptions().placeholder(R.drawable.vector_image_gray))
                    .into(binding.ivBlur)
                binding.ivBlur.setOnClickListener {
                    // Redraws the old row before the index changes and the new row after, so the
                    // old row turns transparent and the tapped one takes bg_selected.
                    notifyItemChanged(selectedPosition)
                    selectedPosition = absoluteAdapterPosition
                    notifyItemChanged(selectedPosition)
                    mBackgroundBlurSelected.onBlurSelected(
                        resList[absoluteAdapterPosition] ?: "",
                        absoluteAdapterPosition
                    )
                }

                binding.layoutBlur.setBackgroundColor(
                    ContextCompat.getColor(
                        activity, if (selectedPosition == absoluteAdapterPosition) {
                            R.color.bg_selected
                        } else {
                            R.color.tranparent
                        }
                    )
                )
            }

            binding.executePendingBindings()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = DataBindingUtil.inflate<ViewDataBinding>(
            LayoutInflater.from(parent.context),
            R.layout.item_background_blur,
            parent,
            false
        ) as BlurItemBinding
        return BlurViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return resList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is BlurViewHolder) {
            holder.bind()
        }
    }

}
