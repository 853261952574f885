/*
 * Shows a list of BackgroundModel entries as rows with a title and an icon, and reports taps to a
 * BackgroundSelectListener. The list comes in through setData. Each holder reads its item by
 * absoluteAdapterPosition during bind. The click handler repeats that lookup, so a tap reports
 * whichever item sits at the row's position at tap time.
 */
package com.obvador.familyphoto.ui.screen.background.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.obvador.familyphoto.R
import com.obvador.familyphoto.data.model.`object`.model.BackgroundModel
import com.obvador.familyphoto.databinding.BackgroundItemBinding
import com.obvador.familyphoto.interfaces.listener.BackgroundSelectListener

class BackgroundAdapter(val activity: FragmentActivity?, val listener: BackgroundSelectListener?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var backgrounds: List<BackgroundModel> = mutableListOf()

    /**
     * Only swaps the list reference and does not notify the RecyclerView, so callers set data
     * before attaching the adapter or notify afterwards; the caller's list is held, not copied.
     */
    fun setData(listBackground: List<BackgroundModel>) {
        backgrounds = listBackground
    }

    inner class BackgroundViewHolder(private val binding: BackgroundItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind() {
            binding.tvTitle.setText(backgrounds[absoluteAdapterPosition].titleResId)
            // The title is set even without an activity; only the Glide icon load needs one, since
            // the request is tied to that activity.
            if (activity != null) {
                Glide.with(activity)
                    .load(backgrounds[absoluteAdapterPosition].iconPResId)
                    .into(binding.ivIcon)
            }

            binding.ivIcon.setOnClickListener {
                listener?.onBackgroundChanged(backgrounds[absoluteAdapterPosition])
            }

            binding.executePendingBindings() }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = DataBindingUtil.inflate<ViewDataBinding>(
            LayoutInflater.from(parent.context),
            R.layout.item_background_type, parent, false
        ) as BackgroundItemBinding

        return BackgroundViewHolder(binding)

    }

    override fun getItemCount(): Int =backgrounds.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder is BackgroundViewHolder) {
            holder.bind()
        }

    }
}
