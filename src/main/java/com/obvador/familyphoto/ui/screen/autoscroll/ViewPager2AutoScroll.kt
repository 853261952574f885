/*
 * Moves a ViewPager2 through its pages on a fixed interval, using a Runnable that reposts itself
 * on the pager. The running Runnable is kept in the pager's tag under R.id.view_pager2, which lets
 * a later call find and remove it.
 */
package com.obvador.familyphoto.ui.screen.autoscroll

import androidx.viewpager2.widget.ViewPager2
import com.obvador.familyphoto.R

fun ViewPager2.startAutoScroll(intervalMillis: Long) {
    // A second start on the same pager replaces the earlier loop instead of running beside it.
    (getTag(R.id.view_pager2) as? Runnable)?.let { removeCallbacks(it) }
    val scrollRunnable = object : Runnable {
        // Each run reposts itself, and count keeps rising, so three items cycle 0, 1, 2, 0.
        private var count = 0

        override fun run() {
            // Pages are skipped while the pager has no items, to avoid a modulo by zero
            adapter?.itemCount?.takeIf { it > 0 }?.let { itemCount ->
                setCurrentItem(count++ % itemCount, true)
            }
            // Posted on the pager itself: once it is detached the next run waits for it to be
            // attached again, so a destroyed screen's pager stops and is not kept alive.
            postDelayed(this, intervalMillis)
        }
    }
    setTag(R.id.view_pager2, scrollRunnable)
    // The first run happens at once and moves to page 0. Later runs follow every intervalMillis.
    post(scrollRunnable)
}
