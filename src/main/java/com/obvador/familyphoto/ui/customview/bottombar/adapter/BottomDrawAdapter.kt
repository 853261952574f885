/*
 * Binds each drawing menu entry to an icon and a title. The selected entry gets a black_90 title
 * and a selected icon; the others get text_color. A tap on either the icon or the title moves the
 * single selectedPosition: the old and new rows are rebound, then the listener receives the tapped
 * model. selectedPosition starts at 0, so the first entry looks selected before any tap.
 */
package com.obvador.familyphoto.ui.customview.bottombar.adapter

import android.content.Context
import androidx.core.content.ContextCompat
import com.obvador.familyphoto.R
import com.obvador.familyphoto.base.BaseRecyclerAdapter
import com.obvador.familyphoto.base.BindingViewHolder
import com.obvador.familyphoto.data.model.`object`.model.DrawNavigateModel
import com.obvador.familyphoto.databinding.ItemBottomDrawNavigateBinding
import com.obvador.familyphoto.ui.customview.adjust.listener.NavigateListener
import com.obvador.familyphoto.utils.bindSafeClick

class BottomDrawAdapter(val context: Context?, private val listener: NavigateListener) :
    BaseRecyclerAdapter<DrawNavigateModel, ItemBottomDrawNavigateBinding>() {

    var selectedPosition: Int = 0

    override fun getLayoutRes(viewType: Int): Int {
        return R.layout.item_bottom_draw_navigate
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: BindingViewHolder<ItemBottomDrawNavigateBinding>, position: Int) {
        val item = getItem(position)
        // The click lambdas capture this value, and the >= 0 checks below decide whether the
        // listener is called at all.
        val absolutePosition = findRelativeAdapterPositionIn(this, holder, position)
        val binding = holder.binding
        binding.txtTitle.setText(item.titleResId)
        // With a null context only the title text is set; the icon, colours, click listeners and
        // selected state are all left untouched.
        context?.let {
            binding.imgIcon.setImageDrawable(ContextCompat.getDrawable(it, item.iconPResId))
            binding.txtTitle.setTextColor(
                ContextCompat.getColor(
                    it, if (selectedPosition == absolutePosition)
                        R.color.black_90
                    else R.color.text_color
                )
            )
            // First the previous row is rebound, then the new index is stored, and the new row is
            // rebound so that colours and selection flip. For example, with 2 selected and a tap
            // on 4, rows 2 and 4 rebind and onDrawAction gets items[4].
            binding.imgIcon.setOnClickListener {
                notifyItemChanged(selectedPosition)
                selectedPosition = absolutePosition
                notifyItemChanged(selectedPosition)
                if (absolutePosition >= 0) {
                    listener.onDrawAction(items[absolutePosition])
                }
            }
            // Tapping the label runs the same flow as tapping the icon.
            binding.txtTitle.setOnClickListener {
                notifyItemChanged(selectedPosition)
                selectedPosition = absolutePosition
                notifyItemChanged(selectedPosition)
                if (absolutePosition >= 0) {
                    listener.onDrawAction(items[absolutePosition])
                }
            }

            binding.imgIcon.setSelected(selectedPosition == absolutePosition)
            // The root gets an empty click action, so selection changes only through the icon and
            // title listeners above.
            holder.binding.root.bindSafeClick { }
        }
        binding.executePendingBindings()

    }


}
