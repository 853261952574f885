/*
 * Shows a row of color swatches, each an ImageButton whose state-list background is tinted with
 * that row's color. One selected index is shared by every row. It is read when a row binds, and
 * written both by selectItem and by a tap on a row. A tap redraws the old and new selected rows
 * and then reports the color and index to the listener. setColors swaps the whole list and redraws
 * every row.
 */
package com.obvador.familyphoto.ui.screen.frame.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.DrawableContainer
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.annotation.ColorInt
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.obvador.familyphoto.R
import com.obvador.familyphoto.data.model.brush.ColorState
import com.obvador.familyphoto.databinding.ItemColorBinding
import com.obvador.familyphoto.utils.BindingAdapters

class ColorAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Held by reference and replaced whole by setColors; each row's position indexes straight into
     * it.
     */
    private var colors: List<ColorState> = ArrayList()

    /**
     * Starts at 0, so the first swatch draws as selected before any tap. With -1, no row's
     * position matches, so none is drawn as selected.
     */
    private var selectedPosition = 0
    private var listener: ItemColorClickListener? = null

    interface ItemColorClickListener {
        fun onColorClick(color: Int, position: Int)
    }

    fun setColors(dataList: List<ColorState>) {
        colors = dataList
        notifyDataSetChanged()
    }

    /**
     * Unlike setColors, this tells the listener, then redraws every row so the isSelected flags
     * follow. For example, selectItem(3) calls onColorClick(colors[3].color, 3). A position other
     * than -1 must be inside colors.
     */
    fun selectItem(position: Int) {
        selectedPosition = position
        if (position != -1) {
            listener?.onColorClick(colors[position].color, selectedPosition)
        }
        notifyDataSetChanged()
    }

    fun setItemColorClickListener(itemColorClick: ItemColorClickListener) {
        this.listener = itemColorClick
    }

    override fun getItemCount(): Int {
        return colors.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ColorViewHolder) {
            holder.bind(colors[position], listener)
        }
    }

    /**
     * attachToRoot is false because the RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = DataBindingUtil.inflate<ItemColorBinding>(
            LayoutInflater.from(parent.context),
            R.layout.item_colors, parent, false)
        return ColorViewHolder(binding)
    }

    // Tints the first two state drawables of the button's background with the given color.
    private fun buildTintedDrawable(@ColorInt color: Int, imageButton: ImageButton): Drawable {
        // Expects the background to be a StateListDrawable whose first two children are
        // GradientDrawables. Any other background fails the casts or the index. mutate gives this
        // button its own state, so tinting it leaves the other rows' buttons as they are.
        val drawable = imageButton.background.mutate() as StateListDrawable
        val containerState = drawable.constantState as DrawableContainer.DrawableContainerState?
        val children = containerState!!.children
        val gradientDrawableEnabled = children[0] as GradientDrawable
        val gradientDrawableDisabled = children[1] as GradientDrawable
        gradientDrawableEnabled.setColor(color)
        gradientDrawableDisabled.setColor(color)
        return drawable
    }

    inner class ColorViewHolder(private val binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Holders are recycled across colors, so the background is retinted on every bind rather
         * than once per holder.
         */
        fun bind(color: ColorState, listener: ItemColorClickListener?) {

            if (binding is ItemColorBinding) {
                binding.icTintRed.background = buildTintedDrawable(color.color, binding.icTintRed)
                // Compares the shared index with this holder's position, so only the matching row
                // shows the state list's selected state.
                binding.icTintRed.isSelected = selectedPosition == adapterPosition

                // The old row is notified before the index changes, so it rebinds unselected. For
                // example, moving from 0 to a tap on 2 rebinds rows 0 and 2. The listener gets the
                // color captured when this row was last bound.
                BindingAdapters.bindSafeClick(
                    binding.root,
                    onClick = {
                        notifyItemChanged(selectedPosition)
                        selectedPosition = adapterPosition
                        notifyItemChanged(selectedPosition)
                        listener?.onColorClick(color.color, selectedPosition)
                    }
                )
            }
        }
    }
}
