/*
 * Builds the card from an attribute set with only the 4:3 width and height ratios and measures it
 * at exactly 400 by 1000. The assertion pins that the width stays at the given 400 when only
 * ratios are set.
 */
package com.obvador.familyphoto.ui.customview

import android.app.Application
import android.view.View
import com.obvador.familyphoto.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DynamicHeightCardViewTest {
    @Test fun ratiosAloneMeasureByWidth() {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.cardWidthRatio, "4").addAttribute(R.attr.cardHeightRatio, "3").build()
        val card = DynamicHeightCardView(RuntimeEnvironment.getApplication(), attrs)
        card.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        assertEquals(400, card.measuredWidth)
    }
}
