/*
 * Keeps one process-wide InterstitialAd behind getInstance. init must run before interstitialAd is
 * read, because the lateinit property throws until then. A second init replaces the ad and starts
 * another load.
 */
package com.obvador.familyphoto.utils.ads

import android.app.Application
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.obvador.familyphoto.R

/**
 * Holds the app's one interstitial. init gives it its unit id and starts the first load; the
 * screens set their listener on it and reload it themselves (DialogHost).
 */
class AdManager private constructor() {
    lateinit var interstitialAd: InterstitialAd
        private set

    fun init(application: Application) {
        interstitialAd = InterstitialAd(application)
        interstitialAd.setAdUnitId(application.getString(R.string.interstitial_id))
        interstitialAd.loadAd(AdRequest.Builder().build())
    }

    /**
     * An open AdListener subclass with no overrides, for listeners to extend.
     */
    open class AdEventListener : AdListener()

    companion object {
        private val instance = AdManager()

        fun getInstance(): AdManager = instance
    }
}
