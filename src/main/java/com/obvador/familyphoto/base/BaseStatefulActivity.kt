/*
 * Extends BaseActivity with per-screen state such as blur path and progress, subtitle, background
 * and flags; binding, dialog and permission behaviour is inherited unchanged.
 */
package com.obvador.familyphoto.base

import androidx.databinding.ViewDataBinding
import app.bitmap.items.model.TemplateView
import com.library.photo.frame.collage.model.BackgroundResource

abstract class BaseStatefulActivity<ViewBinding : ViewDataBinding, ViewModel : PhotoEditViewModel> :
    BaseActivity<ViewBinding, ViewModel>() {

    var blurImagePath: String? = null
    var subtitle: String? = null
    var blurProgress: Int = 0
    var loading: Boolean = false
    var enabled: Boolean = true
    var backgroundRes: BackgroundResource? = null
    var blurIndex: Int = 0
    /**
     * The val fields are fixed at construction: selectedIndex stays -1 and ratio -1f.
     */
    val selectedIndex: Int = -1

    private val widthsPx: List<Int> = mutableListOf(25, 25)
    val viewType: Int = 0
    val position: Int = 0
    val ratio: Float = -1f
    val decoration: TemplateView? = null

    companion object {
    }
}
