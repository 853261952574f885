/*
 * Places ads in a caller's container. Every banner goes through loadBanner: the two create methods
 * and the top-level loadBannerAd only forward to it, so all banner paths behave alike. A native ad
 * goes through an AdLoader. On success it builds an ad view that shows only the headline, swaps
 * that view into the container and then tells the caller. A failed load only reaches the caller's
 * onAdFailed and leaves the container as it was.
 */
package com.obvador.familyphoto.utils.ads

import android.app.Activity
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.obvador.familyphoto.R

/**
 * A banner is added to the container at once and fills in if an ad loads. A native ad replaces the
 * container's content only once it has loaded.
 */
object AdHelper {
    /**
     * Receives the result of a native load; onAdLoaded gets the view that is already in the
     * container.
     */
    interface NativeAdCallback {
        fun onAdLoaded(adView: UnifiedNativeAdView)
        fun onAdFailed()
    }

    fun loadBanner(activity: Activity, container: ViewGroup): AdView {
        val adView = AdView(activity)
        adView.setAdUnitId(activity.getString(R.string.banner_id))
        adView.setAdSize(AdSize.BANNER)
        // The view is attached before the request, so the container holds an empty banner slot
        // until an ad arrives; the AdView is returned to the caller.
        container.addView(adView)
        adView.loadAd(AdRequest.Builder().build())
        return adView
    }

    fun createBanner(activity: Activity, container: ViewGroup) = loadBanner(activity, container)

    fun createBannerView(activity: Activity, container: ViewGroup) = loadBanner(activity, container)

    fun loadNativeAd(activity: Activity, container: ViewGroup, callback: NativeAdCallback) {
        AdLoader.Builder(activity, activity.getString(R.string.native_id))
            .forUnifiedNativeAd { ad ->
                val adView = UnifiedNativeAdView(activity)
                val headline = TextView(activity).apply { text = ad.headline }
                adView.addView(headline)
                adView.headlineView = headline
                adView.setNativeAd(ad)
                // Clearing first leaves the ad view as the container's only child, whatever it
                // held before; this runs only on a successful load.
                container.removeAllViews()
                container.addView(adView)
                callback.onAdLoaded(adView)
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(errorCode: Int) = callback.onAdFailed()
            })
            .build()
            .loadAd(AdRequest.Builder().build())
    }
}

fun loadBannerAd(activity: Activity, container: ViewGroup) = AdHelper.loadBanner(activity, container)
