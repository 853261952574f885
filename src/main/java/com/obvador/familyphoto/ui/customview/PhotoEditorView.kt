/*
 * A FrameLayout whose only built-in child is the brush view; callers reach that view through
 * brushDrawingView to set brushes and draw mode.
 */
package com.obvador.familyphoto.ui.customview

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * The canvas's paint layer (paint_view in frame_view_template): holds one full-size
 * [BrushDrawingView] above the photo, as the PhotoEditor library's PhotoEditorView does.
 */
class PhotoEditorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    /**
     * Created from the layout's own context and added during construction, so it exists before
     * inflation finishes.
     */
    val brushDrawingView: BrushDrawingView = BrushDrawingView(context)

    init {
        addView(
            brushDrawingView,
            LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
    }
}
