package com.obvador.familyphoto.ui.screen.autoscroll

import android.os.Handler

import androidx.viewpager2.widget.ViewPager2

fun ViewPager2.startAutoScroll(intervalMillis: Long) {
    val handler = Handler()
    val scrollRunnable = object : Runnable {
        // Each run reposts itself, and count keeps rising, so three items cycle 0, 1, 2, 0.
        private var count = 0

        override fun run() {
            // Pages are skipped while the pager has no items, to avoid a modulo by zero
            adapter?.itemCount?.takeIf { it > 0 }?.let { itemCount ->
                setCurrentItem(count++ % itemCount, true)
            }
            handler.postDelayed(this, intervalMillis)
        }
    }
    handler.post(scrollRunnable)
}
