/*
 * Lists sticker categories as logo cells whose first two positions act as commands rather than
 * categories. Each bind loads the category logo through Glide and shows the check mark only on the
 * selected cell past position 1. A tap on position 0 calls onDismiss and a tap on position 1 calls
 * onMoreClicked. A tap on any other cell moves the selection and calls onCategorySelected with
 * that CategorySticker.
 */
package com.obvador.familyphoto.ui.customview.bottombar.adapter

import android.content.Context
import com.bumptech.glide.Glide
import com.obvador.familyphoto.R
import com.obvador.familyphoto.base.BaseRecyclerAdapter
import com.obvador.familyphoto.base.BindingViewHolder
import com.obvador.familyphoto.data.remote.response.CategorySticker
import com.obvador.familyphoto.databinding.ItemBottomCategoryStickerBinding
import com.obvador.familyphoto.ui.customview.adjust.listener.CategoryListener
import com.obvador.familyphoto.utils.MediaUtils
import unnamed.setInvisible
import unnamed.setVisible

class CategoryStickerAdapter(
    val context: Context,
    private val listener: CategoryListener
) : BaseRecyclerAdapter<CategorySticker, ItemBottomCategoryStickerBinding>() {
    override fun getLayoutRes(position: Int) = R.layout.item_bottom_category_sticker_normal

    /**
     * Starts at 0, which is never marked, so no check mark shows until a category past index 1 is
     * tapped.
     */
    var selectedPosition = 0

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(
        holder: BindingViewHolder<ItemBottomCategoryStickerBinding>,
        position: Int
    ) {
        val item = getItem(position)
        val correctPosition = findRelativeAdapterPositionIn(this, holder, position)
        val result = holder.binding
        // For example, with selectedPosition 3 only the cell bound at 3 shows icSelected, and
        // every other cell is hidden but keeps its space.
        if (selectedPosition == correctPosition && selectedPosition != 0 && selectedPosition != 1) {
            result.icSelected.setVisible()
        } else {
            result.icSelected.setInvisible()
        }

        // The size argument is 40 dp in pixels: at density 2.0 it is 80, and at 3.0 it is 120.
        Glide.with(context)
            .load(
                MediaUtils.loadAssetBitmap(
                    context,
                    item.logoUrl ?: "",
                    40 * context.resources.displayMetrics.density
                )
            )
            .into(result.imgCategory)
        result.imgCategory.setOnClickListener {
            // Positions 0 and 1 are the dismiss and "more" entries and never stay selected
            if (correctPosition != 0 && correctPosition != 1) {
                notifyItemChanged(selectedPosition)
                selectedPosition = correctPosition
                notifyItemChanged(selectedPosition)
            }
            // Dispatch runs after the selection update, and each tap reaches exactly one of the
            // three listener methods.
            if (correctPosition != 0) {
                if (correctPosition != 1) {
                    listener.onCategorySelected(item)
                } else {
                    listener.onMoreClicked()
                }
            } else {
                listener.onDismiss()
            }
        }
        result.executePendingBindings()
    }
}
