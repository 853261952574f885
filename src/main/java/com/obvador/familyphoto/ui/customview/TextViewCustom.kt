/*
 * A TextView whose constructors each call applyCustomFont after the superclass has set up the
 * view. When attributes are given, that method maps an integer font-style attribute to a typeface
 * from ViewUtils. Every path, including the one with no attributes, adds subpixel text rendering
 * to the paint flags.
 */
package com.obvador.familyphoto.ui.customview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView
import androidx.annotation.RequiresApi
import com.obvador.familyphoto.R
import com.obvador.familyphoto.utils.ViewUtils

@SuppressLint("AppCompatCustomView")
class TextViewCustom : TextView {
    constructor(context: Context) : super(context) {
        applyCustomFont(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.applyCustomFont(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        this.applyCustomFont(context, attrs)
    }

    @RequiresApi(api = 21)
    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        this.applyCustomFont(context, attrs)
    }

    private fun applyCustomFont(
        context: Context,
        attrs: AttributeSet?
    ) {
        var typeface: Typeface? = null
        // With null attrs, as from the one-argument constructor, the typeface is left as the
        // superclass set it.
        attrs?.let {
            val attributeArray = context.obtainStyledAttributes(it, R.styleable.CustomTextView)
            val fontStyle = attributeArray.getInteger(R.styleable.CustomTextView_customFontStyle, 0)
            // A value of 1 selects bold and 2 selects italic. Any other value, including the
            // default 0 when the attribute is absent, selects the regular typeface.
            typeface = when (fontStyle) {
                1 -> ViewUtils.boldTypeface
                2 -> ViewUtils.italicTypeface
                else -> ViewUtils.getRegularTypeface()
            }
            typeface?.let { setTypeface(it) }
            // Recycled only after the value has been read, since the TypedArray must not be used
            // after recycle.
            attributeArray.recycle()
        }
        // Uses a bitwise OR so that the flags already set are kept and only subpixel text is
        // added.
        this.setPaintFlags(this.getPaintFlags() or Paint.SUBPIXEL_TEXT_FLAG)
    }
}
