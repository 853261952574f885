/*
 * Supplies the horizontal list of crop ratios, each row showing an icon and a title, and tracks at
 * most one highlighted row in selectedPosition, where -1 means none. A tap on a row's icon moves
 * the highlight, refreshes the old and new rows, and reports the row's ratio and position to the
 * listener. CropActivity resets selectedPosition to -1 and refreshes all rows when Free is chosen.
 */
package com.obvador.familyphoto.ui.screen.crop

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.obvador.familyphoto.R
import com.obvador.familyphoto.base.listener.RatioSelectListener
import com.obvador.familyphoto.databinding.ItemBottomRatioBinding

/**
 * The activity is used only to load the icons and strings; with a null listener, taps still move
 * the highlight.
 */
class RatioAdapter(
    val activity: FragmentActivity,
    val listener: RatioSelectListener?,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Each row's ratio is passed unchanged to the listener; CropActivity inverts it before use.
     */
    val ratios: List<RatioItem> = arrayListOf(
        RatioItem(R.string.title_ratio_insta, R.drawable.ic_ratio_insta, 1.0f),
        RatioItem(R.string.title_ratio_insta_45, R.drawable.ic_ratio_insta, 5.0f / 4.0f),
        RatioItem(R.string.title_ratio_54, R.drawable.ic_ratio_insta, 4.0f / 5.0f),
        RatioItem(R.string.title_ratio_34, R.drawable.ic_ratio_insta, 4.0f / 3.0f),
        RatioItem(R.string.title_ratio_43, R.drawable.ic_ratio_facebook, 3.0f / 4.0f),
        RatioItem(R.string.title_ratio_facebook_post, R.drawable.ic_ratio_facebook, 9.0f / 16.0f),
        RatioItem(R.string.title_ratio_facebook_cover, R.drawable.ic_ratio_facebook, 9.0f / 16.0f),
    )

    var selectedPosition: Int = -1

    override fun getItemCount(): Int = ratios.size

    inner class RatioViewHolder(private val binding: ItemBottomRatioBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind() {
            // Layout params are replaced on every bind, so each row wraps its content whatever the
            // item layout declares.
            binding.root.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
            )

            activity?.let {
                binding.imgRatio.setImageDrawable(
                    ContextCompat.getDrawable(it, ratios[absoluteAdapterPosition].iconRes)
                )

                binding.txtRatio.setText(it.getString(ratios[absoluteAdapterPosition].titleRes))
            }

            // The old position is refreshed before it is overwritten, and the new one after, so
            // both rows rebind against the updated selectedPosition.
            binding.imgRatio.setOnClickListener {
                notifyItemChanged(selectedPosition)
                selectedPosition = absoluteAdapterPosition
                notifyItemChanged(selectedPosition)
                listener?.onRatioSelected(ratios[absoluteAdapterPosition].ratio, selectedPosition)
                binding.imgRatio.isSelected = true
            }

            // Recomputed on every bind so a recycled view does not keep the highlight from the row
            // it last showed.
            binding.imgRatio.isSelected = selectedPosition == absoluteAdapterPosition

            binding.executePendingBindings()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = DataBindingUtil.inflate<ItemBottomRatioBinding>(
            inflater,
            R.layout.item_bottom_ratio,
            parent,
            false,
        )
        return RatioViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only creates RatioViewHolder, so this check always passes.
        if (holder is RatioViewHolder) holder.bind()
    }
}
