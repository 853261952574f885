/*
 * Generic RecyclerView adapter that inflates each row through data binding and wraps it in a
 * BindingViewHolder. Subclasses choose the layout per view type and still implement binding and
 * item count themselves.
 */
package com.obvador.familyphoto.base

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

@Suppress("MemberVisibilityCanBePrivate")
abstract class BaseRecyclerAdapter<Item, ViewBinding : ViewDataBinding> :
    RecyclerView.Adapter<BindingViewHolder<ViewBinding>>() {

    var items: List<Item> = ArrayList<Item>()
    protected abstract fun getLayoutRes(viewType: Int): Int
    /**
     * Runs once per created holder, not per bind, so it suits one-time setup such as listeners.
     */
    protected open fun onBindingCreated(binding: ViewBinding) {}

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): BindingViewHolder<ViewBinding> {
        val binding = DataBindingUtil.inflate<ViewBinding>(
            LayoutInflater.from(parent.context),
            getLayoutRes(viewType),
            parent,
            false
        ).apply {
            onBindingCreated(this)
        }
        return BindingViewHolder(binding)
    }

    fun getItem(position: Int): Item = items[position]
}
