/*
 * Lists mirror options in the shared filter item layout. Each icon resource is loaded with Glide
 * and each title comes from its string resource. selectedPosition starts at 0, so the first option
 * is highlighted until a tap. A tap rebinds the old and new rows and then reports the index and
 * MirrorOption to MirrorCallback.
 */
package com.obvador.familyphoto.ui.customview.bottombar.adapter

import android.content.Context
import android.view.View
import com.bumptech.glide.Glide
import com.obvador.familyphoto.R
import com.obvador.familyphoto.base.BaseRecyclerAdapter
import com.obvador.familyphoto.base.BindingViewHolder
import com.obvador.familyphoto.ui.customview.adjust.listener.MirrorCallback
import com.obvador.familyphoto.data.model.`object`.model.MirrorOption
import com.obvador.familyphoto.databinding.ItemFilterBinding

class MirrorAdapter(
    val context: Context,
    private val listener: MirrorCallback
) : BaseRecyclerAdapter<MirrorOption, ItemFilterBinding>() {

    var selectedPosition: Int = 0

    override fun getLayoutRes(viewType: Int): Int = R.layout.item_filter
    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: BindingViewHolder<ItemFilterBinding>, position: Int) {
        val item = getItem(position)
        val absolutePosition = findRelativeAdapterPositionIn(this, holder, position)
        val binding = holder.binding

        if (selectedPosition == absolutePosition) {
            binding.viewSelected.visibility = View.VISIBLE
        } else {
            binding.viewSelected.visibility = View.GONE
        }
        // The item_filter layout includes a strength label, but MirrorOption rows never show it.
        binding.txtStrength.visibility = View.GONE


        // On a rebind, a new into call on the same ImageView replaces Glide's earlier request for
        // it.
        Glide.with(context)
            .load(item.iconPResId)
            .into(binding.ivFilter)

        binding.ivFilter.setOnClickListener {
            handleMirrorClick(absolutePosition, item)
        }

        binding.txtFilterName.setText(item.titleResId)
        binding.executePendingBindings()
    }

    /**
     * The old highlight is cleared first, then the new index is stored and drawn, and only then is
     * the listener notified.
     */
    private fun handleMirrorClick(position: Int, mirrorItem: MirrorOption) {
        notifyItemChanged(selectedPosition)
        selectedPosition = position
        notifyItemChanged(selectedPosition)
        listener.onMirrorSelected(position, mirrorItem)
    }
}
