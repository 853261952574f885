/*
 * Wraps a DrawingView that fills this RelativeLayout and is centred in it, and passes a bitmap and
 * its target size on to that view. Every constructor ends in initViews, so the drawing layer
 * exists whether the view is inflated or built in code.
 */
package com.obvador.familyphoto.ui.customview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.annotation.RequiresApi

class CutoutView : RelativeLayout {
    private val brushViewId = 2

    var mImageView: ImageView? = null
        private set

    var brushDrawingView: DrawingView? = null
        private set

    constructor(context: Context) : super(context) {
        initViews(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initViews(attrs)
    }

    /**
     * The four-argument superclass constructor only exists from API 21, so this constructor is
     * limited to that level too.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyle: Int
    ) : super(context, attrs, defStyleAttr, defStyle) {
        initViews(attrs)
    }

    @SuppressLint("Recycle")
    private fun initViews(attrs: AttributeSet?) {

        // Built with no attributes and the default style, so the drawing view takes none of the
        // XML attributes given to this layout.
        brushDrawingView = DrawingView(context, null, 0)

        brushDrawingView?.visibility = View.VISIBLE
        brushDrawingView?.id = brushViewId

        val paramsBrush = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        paramsBrush.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)

        addView(brushDrawingView, paramsBrush)
    }

    fun loadBitmap(bitmap: Bitmap, width: Int, height: Int) {

        mImageView?.scaleType = ImageView.ScaleType.CENTER_CROP
        mImageView?.setImageBitmap(bitmap)
        // The drawing view gets the bitmap together with the caller's width and height, which may
        // differ from the bitmap's own size.
        brushDrawingView?.setSourceBitmap(bitmap, width, height)
    }
}
