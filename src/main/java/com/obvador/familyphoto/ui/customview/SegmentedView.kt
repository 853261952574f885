/*
 * The selected index lives in selectTab. A null listener just means clicks update that index
 * silently.
 */
package com.obvador.familyphoto.ui.customview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

/**
 * A row of tabs: each direct child is one tab, in order. A click on a child makes it the selected
 * tab (selectTab) and reports its index to the listener.
 */
class SegmentedView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    fun interface OnSelectListener {
        fun onTabSelected(index: Int)
    }

    /**
     * Setting selectTab directly neither calls the listener nor changes how the children look.
     */
    var selectTab: Int = 0

    private var listener: OnSelectListener? = null

    fun setSegmentedViewOnSelect(listener: OnSelectListener?) {
        this.listener = listener
    }

    /**
     * Only children present when inflation finishes get a click listener, each capturing its own
     * index i.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        for (i in 0 until childCount) {
            getChildAt(i).setOnClickListener { onTabClick(i) }
        }
    }

    private fun onTabClick(index: Int) {
        selectTab = index
        listener?.onTabSelected(index)
    }
}
