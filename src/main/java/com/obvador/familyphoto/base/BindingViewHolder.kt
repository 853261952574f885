/*
 * View holder that keeps its row's data binding, using the binding's root as the item view.
 */
package com.obvador.familyphoto.base

import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

open class BindingViewHolder<ViewBinding : ViewDataBinding>(val binding: ViewBinding) : RecyclerView.ViewHolder(binding.root)
