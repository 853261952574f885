/*
 * Checks AdHelper against the ad stubs, where every load ends in no fill. loadBanner must return
 * the view it adds as its container's first child. loadNativeAd must report exactly one failure
 * once the main looper runs the posted no-fill, and must leave the container's placeholder child
 * in place.
 */
package com.obvador.familyphoto.utils.ads

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdHelperTest {
    @Test fun bannerJoinsItsContainerAndAnUnfilledNativeAdLeavesTheDialogAsItIs() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val bannerBox = FrameLayout(activity)
        assertSame(AdHelper.loadBanner(activity, bannerBox), bannerBox.getChildAt(0))

        val placeholder = View(activity)
        val nativeBox = FrameLayout(activity).apply { addView(placeholder) }
        var failures = 0
        AdHelper.loadNativeAd(activity, nativeBox, object : AdHelper.NativeAdCallback {
            override fun onAdLoaded(adView: UnifiedNativeAdView) = fail("no ad can load")
            override fun onAdFailed() { failures++ }
        })
        // The stub posts its failure, so nothing is counted until this idle.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, failures)
        assertSame(placeholder, nativeBox.getChildAt(0))
    }
}
