package com.obvador.familyphoto.ui.screen.gallery

import android.view.View
import androidx.viewpager.widget.ViewPager
import kotlin.math.abs
import kotlin.math.max

class ScalePageTransformer : ViewPager.PageTransformer {
    override fun transformPage(view: View, position: Float) {
        val pageWidth = view.width
        val pageHeight = view.height
        // Pages outside [-1, 1] are more than one page away and are hidden. A NaN position also
        // lands here because every comparison with it is false.
        if (position < -1 || !(position <= 1)) {
            view.alpha = 0f
        } else {
            // Modify the default slide transition to shrink the page as well
            val scaleFactor = max(MIN_SCALE, 1 - abs(position))
            val vertMargin = pageHeight * (1 - scaleFactor) / 2
            val horzMargin = pageWidth * (1 - scaleFactor) / 2
            // The shift pulls the shrunk page back toward the centre by the margin its scaling
            // opened up.
            if (position < 0) {
                view.translationX = horzMargin - vertMargin / 2
            } else {
                view.translationX = -horzMargin + vertMargin / 2
            }

            // Scale the page down (between MIN_SCALE and 1)
            view.scaleX = scaleFactor
            view.scaleY = scaleFactor

            // Fade the page relative to its size.
            view.alpha = (MIN_ALPHA
                    + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA))
        }
    }

    companion object {
        /**
         * With 0.9 the page reaches its smallest size at |position| 0.1. For example, 0.05 gives a
         * scale of 0.95 and an alpha of 0.75. Alpha runs from 0.5 at scale 0.9 up to 1 at full
         * size.
         */
        private const val MIN_SCALE = 0.9f
        private const val MIN_ALPHA = 0.5f
    }
}
