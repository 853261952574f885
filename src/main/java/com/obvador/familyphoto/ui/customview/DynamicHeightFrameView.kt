/*
 * Keeps one side of a FrameLayout as measured and derives the other side from a width and height
 * ratio read from XML attributes. The attributes default to 4 and 3, and a flag picks which side
 * drives. onMeasure replaces the derived side's spec with an EXACTLY spec and passes both specs to
 * FrameLayout's own measuring.
 */
package com.obvador.familyphoto.ui.customview

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.obvador.familyphoto.R

class DynamicHeightFrameView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private var widthRatio = 0
    private var heightRatio = 0
    private var measureByHeight = false

    init {
        // Check if developer set new value via XML
        val a: TypedArray = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.DynamicHeightImageView,
            0, 0
        )
        // Used when the attribute is absent. Integer ratios keep the later division in whole
        // pixels, truncating any fraction.
        widthRatio = a.getInt(R.styleable.DynamicHeightImageView_imageWidthRatio, 4)
        heightRatio = a.getInt(R.styleable.DynamicHeightImageView_imageHeightRatio, 3)
        measureByHeight = a.getBoolean(R.styleable.DynamicHeightImageView_imageMeasureByHeight, false)
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val newWidthMeasureSpec: Int
        val newHeightMeasureSpec: Int

        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        val height = View.MeasureSpec.getSize(heightMeasureSpec)
        // Height drives the size, so width becomes height * heightRatio / widthRatio. With the
        // defaults, a height of 300 gives a width of 300 * 3 / 4 = 225.
        if (measureByHeight) {
            newHeightMeasureSpec = heightMeasureSpec
            newWidthMeasureSpec =
                View.MeasureSpec.makeMeasureSpec(height * heightRatio / widthRatio, View.MeasureSpec.EXACTLY)
        } else {
            // Width drives the size, so height becomes width * widthRatio / heightRatio. With the
            // defaults, a width of 300 gives a height of 300 * 4 / 3 = 400.
            newWidthMeasureSpec = widthMeasureSpec
            newHeightMeasureSpec =
                View.MeasureSpec.makeMeasureSpec(width * widthRatio / heightRatio, View.MeasureSpec.EXACTLY)
        }
        super.onMeasure(newWidthMeasureSpec, newHeightMeasureSpec)
    }

}
