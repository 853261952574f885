/*
 * Shows IndicatorItem thumbnails in a RecyclerView and reports taps on them through
 * OnIndicatorClickListener. setIndicators swaps in a whole new list and redraws every row.
 * onCreateViewHolder inflates item_indicator with data binding, and onBindViewHolder passes each
 * row's item and the current listener to IndicatorViewHolder.bind, which loads the image and wires
 * the click.
 */
package com.obvador.familyphoto.ui.screen.gallery

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.obvador.familyphoto.R
import com.obvador.familyphoto.databinding.ItemIndicatorBinding
import com.obvador.familyphoto.utils.BindingAdapters

class IndicatorAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  // Every item shares the same view type
  private val itemViewType = 2

  /**
   * The list is replaced by reference, not copied, in setIndicators; getItemCount and
   * onBindViewHolder read it directly.
   */
  private var indicators: List<IndicatorItem> = ArrayList()
  private var clickListener: OnIndicatorClickListener? = null

  interface OnIndicatorClickListener {
    fun onIndicatorClick(indicatorItem: IndicatorItem)
  }

  fun setIndicators(dataList: List<IndicatorItem>) {
    indicators = dataList
    // Every row is redrawn because the old and new lists are never compared.
    notifyDataSetChanged()
  }

  override fun getItemCount(): Int = indicators.size

  override fun getItemViewType(position: Int): Int {
    return itemViewType
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    when (holder) {
      is IndicatorViewHolder -> {
        // The listener is read at bind time, so rows bound earlier keep the listener they captured
        // until they are bound again.
        holder.bind(indicators[position], clickListener)
      }
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val layoutInflater = LayoutInflater.from(parent.context)
    val layout = R.layout.item_indicator
    val binding = DataBindingUtil.inflate<ItemIndicatorBinding>(layoutInflater, layout, parent, false)
    return IndicatorViewHolder(binding)
  }


  inner class IndicatorViewHolder(private val binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root) {
    fun bind(itemData: IndicatorItem, itemClickListener: OnIndicatorClickListener?) {
      when(binding) {
        is ItemIndicatorBinding -> {
          // A null thumbnail path is passed on as an empty string.
          BindingAdapters.bindLocalImage(binding.itemImage, itemData.imgUrlThumbnail ?: "")
          BindingAdapters.bindSafeClick(binding.itemImage) {
            itemClickListener?.onIndicatorClick(itemData)
          }
        }
      }
    }
  }
}
