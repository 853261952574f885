/*
 * Checks the startAutoScroll extension on ViewPager2, using a three-page IndicatorAdapter inside a
 * bare Activity under the plain Application class. Time moves only through the paused main looper.
 * Calling start again mid-turn must leave a single timer rather than add a second one. Removing
 * the pager from its parent must stop any further page turns.
 */
package com.obvador.familyphoto.ui.screen.autoscroll

import android.app.Application
import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import androidx.viewpager2.widget.ViewPager2
import com.obvador.familyphoto.ui.screen.gallery.IndicatorAdapter
import com.obvador.familyphoto.ui.screen.gallery.IndicatorItem
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

/** Home's cover pager turns its pages on a timer. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ViewPager2AutoScrollTest {
    @Test fun onePagerRunsOneLoopAndItStopsOnceDetached() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val pager = ViewPager2(activity).apply {
            adapter = IndicatorAdapter().apply { setIndicators(listOf(IndicatorItem("cover1"), IndicatorItem("cover2"), IndicatorItem("cover3"))) }
        }
        activity.setContentView(pager)
        val looper = shadowOf(Looper.getMainLooper())
        // Started again after half a turn: one loop (pages 0, 1 at 0.5 s and 1.5 s), not two (0, 1, 1, 2).
        pager.startAutoScroll(1000)
        looper.idleFor(Duration.ofMillis(500))
        pager.startAutoScroll(1000)
        // 1.7 s after the restart, one 1000 ms loop has turned once, at 1.5 s overall, and is
        // short of its next turn at 2.5 s.
        looper.idleFor(Duration.ofMillis(1700))
        assertEquals(1, pager.currentItem)

        (pager.parent as ViewGroup).removeView(pager)
        // The first 1.1 s lets any turn already queued run. The page is then recorded, and three
        // more seconds must leave it unchanged.
        looper.idleFor(Duration.ofMillis(1100))
        val page = pager.currentItem
        looper.idleFor(Duration.ofSeconds(3))
        assertEquals(page, pager.currentItem)
    }
}
