/*
 * A MaterialButton with fixed styling applied in init after the superclass constructor runs. That
 * styling is a corner radius, equal padding on all sides, text size, background colour, mixed-case
 * text and centred gravity.
 */
package com.obvador.familyphoto.ui.customview

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton
import com.obvador.familyphoto.R

class RoundedButton @JvmOverloads constructor(
    mContext: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    MaterialButton(mContext, attributeSet, defStyleAttr) {
    init {
        // apply the round corner
        cornerRadius = resources.getDimension(R.dimen.dp_36).toInt()
        // custom padding
        val paddingDf = resources.getDimensionPixelOffset(R.dimen.dp_24)
        setPadding(paddingDf, paddingDf, paddingDf, paddingDf)
        // COMPLEX_UNIT_PX is used because getDimension already converts the sp resource to pixels,
        // so this avoids scaling it a second time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.sp_14))

        setBackgroundColor(ContextCompat.getColor(mContext, R.color.bg_style_header))
        this.isAllCaps = false
        gravity = Gravity.CENTER
    }
}
