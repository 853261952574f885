/*
 * Fetches a Google Mobile Ads app-open ad and shows it on the most recently resumed activity as
 * soon as loading finishes. Construction registers for activity callbacks, adds itself as a
 * process lifecycle observer and starts the first load. The load callback decides whether to show
 * the ad. The full-screen callback resets state and preloads the next ad after a dismissal.
 * Destroying MainActivity resets the show flags, so a later load may show again. Load failures,
 * show failures and dismissals all notify adListener the same way.
 */
package com.obvador.familyphoto.utils.ads

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.obvador.familyphoto.MainApplication
import com.obvador.familyphoto.R
import com.obvador.familyphoto.ui.screen.MainActivity
import java.util.Date

class AppOpenManager(private val application: MainApplication) : LifecycleObserver,
    Application.ActivityLifecycleCallbacks {

    private var appOpenAd: AppOpenAd? = null
    private var loadCallback: AppOpenAd.AppOpenAdLoadCallback? = null
    private var currentActivity: Activity? = null

    private var isAdShowing = false
    private var isAdDisplayed = false  // Prevent ad from being shown multiple times
    private var isLoadingAd = false
    private var isShowPending = false
    private var adLoadTime: Long = 0
    private var adListener: OnAdDismissedListener? = null

    private var timeoutHandler: Handler? = null

    /**
     * init runs before fullScreenCallback, declared further down, is initialised; loadAd reads it
     * only inside the asynchronous load callback, so nothing run directly from here may use it.
     */
    init {
        application.registerActivityLifecycleCallbacks(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        loadAd()
    }

    private fun buildAdRequest(): AdRequest {
        return AdRequest.Builder().build()
    }

    private fun isAdFresh(loadTimeHours: Long): Boolean {
        val dateDifference = Date().time - adLoadTime
        // Compares elapsed milliseconds with hours times 3,600,000; with the 4 that isAdAvailable
        // passes, an ad loaded 3 hours ago (10,800,000 ms) is fresh and one older than 14,400,000
        // ms is not.
        return dateDifference < loadTimeHours * 3600000L
    }

    fun isAdAvailable(): Boolean {
        return appOpenAd != null && isAdFresh(4)
    }

    fun loadAd() {
        // isLoadingAd stops a second load while one is in flight, and a fresh cached ad skips
        // loading.
        if (!isAdAvailable() && !isLoadingAd) {
            isLoadingAd = true

            loadCallback = object : AppOpenAd.AppOpenAdLoadCallback() {
                // Called with the loaded ad
                override fun onAppOpenAdLoaded(ad: AppOpenAd) {
                    appOpenAd = ad
                    adLoadTime = Date().time
                    isLoadingAd = false

                    timeoutHandler?.removeCallbacksAndMessages(null)
                    timeoutHandler = null

                    // isAdDisplayed stays true after the first show until clearActivityState, so
                    // later loads are only cached, not shown.
                    currentActivity?.let {
                        if (!isAdDisplayed && !isShowPending) {
                            appOpenAd?.show(it, fullScreenCallback)
                        }
                    }

                    isShowPending = false
                }

                // Called when the ad failed to load
                override fun onAppOpenAdFailedToLoad(loadAdError: LoadAdError) {
                    // Failure is reported as a dismissal so a waiting caller can continue.
                    isLoadingAd = false
                    adListener?.onAdDismissed()
                }
            }

            val request = buildAdRequest()
            AppOpenAd.load(application, application.getString(R.string.app_open_id), request, 1, loadCallback)
        }
    }

    private val fullScreenCallback = object : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            // Clearing the shown ad makes isAdAvailable false, so the loadAd below actually
            // fetches a new one.
            appOpenAd = null
            isAdShowing = false
            loadAd()
            adListener?.onAdDismissed()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            adListener?.onAdDismissed()
        }

        override fun onAdShowedFullScreenContent() {
            isAdShowing = true
            isAdDisplayed = true
        }
    }

    interface OnAdDismissedListener {
        fun onAdDismissed()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        if (activity is MainActivity) {
            clearActivityState()
        }
    }

    /**
     * Runs when MainActivity is destroyed; it lets the next loaded ad be shown automatically
     * again.
     */
    fun clearActivityState() {
        currentActivity = null
        isAdDisplayed = false
        isShowPending = false
    }
}
