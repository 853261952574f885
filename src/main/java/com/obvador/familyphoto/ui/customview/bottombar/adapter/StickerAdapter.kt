/*
 * Shows a list of sticker thumbnails with no selection state. Each bind hands Glide the drawable
 * that MediaUtils.loadAssetDrawable returns for the item's thumbnail path. It also wires the image
 * so that a tap passes that MoreSticker to the StickerListener.
 */
package com.obvador.familyphoto.ui.customview.bottombar.adapter

import android.content.Context
import com.bumptech.glide.Glide
import com.obvador.familyphoto.R
import com.obvador.familyphoto.base.BaseRecyclerAdapter
import com.obvador.familyphoto.base.BindingViewHolder
import com.obvador.familyphoto.data.remote.response.MoreSticker
import com.obvador.familyphoto.databinding.ImageOnlyBaseBinding
import com.obvador.familyphoto.ui.customview.adjust.listener.StickerListener
import com.obvador.familyphoto.utils.MediaUtils

class StickerAdapter(
    val context: Context, private val listener: StickerListener
) : BaseRecyclerAdapter<MoreSticker, ImageOnlyBaseBinding>() {
    override fun getLayoutRes(position: Int) = R.layout.item_sticker

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(
        holder: BindingViewHolder<ImageOnlyBaseBinding>, position: Int
    ) {
        val item = getItem(position)
        findRelativeAdapterPositionIn(this, holder, position)
        holder.binding.run {
            Glide.with(context)
                .load(MediaUtils.loadAssetDrawable(context, item.imgUrlThumbnail ?: "")).into(imageView)
            // The handler captures this bind's item, so a recycled cell reports the sticker it was
            // last bound to.
            imageView.setOnClickListener {
              listener.onStickerSelected(item)
            }
        }
        holder.binding.executePendingBindings()
    }
}
