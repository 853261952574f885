/*
 * Shows a fixed list of path strings as image items and reports taps by position through its own
 * ItemClickListener. Each bind hands the path to BindingAdapters.bindImage. It also attaches a
 * click handler that reads the holder's current position when tapped.
 */
package com.obvador.familyphoto.ui.screen.multiselector.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.obvador.familyphoto.R
import com.obvador.familyphoto.databinding.PathItemBinding
import com.obvador.familyphoto.utils.BindingAdapters

class PathListAdapter(
    private val mListPath: List<String>, val listener: ItemClickListener
) : RecyclerView.Adapter<PathListAdapter.PathViewHolder>() {


    /**
     * Receives only the index, so the caller maps it back into the list it passed in.
     */
    interface ItemClickListener {
        fun onItemClick(position: Int)
    }

    inner class PathViewHolder(private val binding: PathItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(path: String) {
            BindingAdapters.bindImage(binding.ivDisplay, path)
            binding.root.setOnClickListener { view ->
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    listener.onItemClick(adapterPosition)
                }
            }

            binding.executePendingBindings()
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PathViewHolder {
        val binding: PathItemBinding =
            DataBindingUtil.inflate(LayoutInflater.from(parent.context), R.layout.item_sub_list, parent, false)
        return PathViewHolder(binding)
    }

    override fun onBindViewHolder(holder: PathViewHolder, position: Int) {
        holder.bind(mListPath[position])
    }

    override fun getItemCount(): Int {
        return mListPath.size
    }
}
