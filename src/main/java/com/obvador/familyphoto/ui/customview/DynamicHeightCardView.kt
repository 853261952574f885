/*
 * A CardView that computes one side from the other using two integer ratio attributes, 4 and 3 by
 * default. A flag chooses which side is taken from the parent.
 */
package com.obvador.familyphoto.ui.customview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.cardview.widget.CardView
import com.obvador.familyphoto.R

class DynamicHeightCardView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CardView(context, attrs, defStyleAttr) {

    private var widthRatio: Int = 0
    private var heightRatio: Int = 0
    private var heightBased: Boolean = false

    init {
        val array = context.theme
            .obtainStyledAttributes(attrs, R.styleable.DynamicHeightCardView, 0, 0)
        this.widthRatio = array.getInt(R.styleable.DynamicHeightCardView_cardWidthRatio, 4)
        this.heightRatio = array.getInt(R.styleable.DynamicHeightCardView_cardHeightRatio, 3)
        this.heightBased = array.getBoolean(R.styleable.DynamicHeightCardView_cardMeasureByHeight, false)

    }

    // Derives one dimension from the other so the card keeps its ratio
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = View.MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = View.MeasureSpec.getSize(heightMeasureSpec)

        var width = widthMeasureSpec
        var height = heightMeasureSpec

        // When height-based, width = height * heightRatio / widthRatio, so a 300px height with the
        // defaults gives 225px. Otherwise height = width * widthRatio / heightRatio, so a 400px
        // width gives 533px after integer truncation. The computed side is forced EXACTLY while
        // the other side keeps the parent's spec, and a zero ratio makes the division throw.
        if (heightBased) {
            width = View.MeasureSpec.makeMeasureSpec(
                heightSize * heightRatio / widthRatio,
                View.MeasureSpec.EXACTLY
            )
        } else {
            height = View.MeasureSpec.makeMeasureSpec(
                widthSize * widthRatio / heightRatio,
                View.MeasureSpec.EXACTLY
            )
        }

        super.onMeasure(width, height)
    }
}
