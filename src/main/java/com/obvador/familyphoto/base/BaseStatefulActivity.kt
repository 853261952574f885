package com.obvador.familyphoto.base

import androidx.databinding.ViewDataBinding
import f.d.a.a.i.a.f_2
import f.d.a.a.i.a.g_2

abstract class BaseStatefulActivity<ViewBinding : ViewDataBinding, ViewModel : PhotoEditViewModel> :
    BaseActivity<ViewBinding, ViewModel>() {

    var pageTitle: String? = null
    var subtitle: String? = null
    var statusCode: Int = 0
    var loading: Boolean = false
    var enabled: Boolean = true
    var adapter: f_2? = null
    var spanCount: Int = 0
    /**
     * These vals are fixed at construction and never change, so the values shown here are the ones
     * always read.
     */
    val selectedIndex: Int = -1

    /**
     * Private and typed as a read-only List, so callers cannot change these two entries.
     */
    private val widthsPx: List<Int> = mutableListOf(25, 25)
    val viewType: Int = 0
    val position: Int = 0
    val ratio: Float = -1f
    val decoration: g_2? = null

    companion object {
    }
}
