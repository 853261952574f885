/*
 * Reads and updates rating-prompt values in the app's private SharedPreferences file: a
 * first-rating time, a show count, a rating number and a save count. shouldShowRating uses the
 * caller's context, while the other methods use the application instance.
 */
package com.obvador.familyphoto.utils.rating

import android.content.Context
import com.obvador.familyphoto.MainApplication
import java.util.Calendar

object ShareHelper {

    fun shouldShowRating(context: Context): Boolean {
        val preferences = context.getSharedPreferences("com.obvador.familyphoto", Context.MODE_PRIVATE)
        val timeRatingFirst: Long = preferences.getLong("TIME_RATE_FIRST", 0L)
        val rateCount: Int = preferences.getInt("NUMBER_SHOW_RATE", 0)
        // True while fewer than two prompts were shown and more than 604,800,000 ms (seven days)
        // have passed since TIME_RATE_FIRST. An unset time defaults to 0, so the age test then
        // passes.
        return rateCount < 2 && (Calendar.getInstance().timeInMillis - timeRatingFirst) > 7 * 24 * 60 * 60 * 1000
    }


    fun isThirtyMinutesPassed(): Boolean {
        val preferences = MainApplication.sInstance.getSharedPreferences("com.obvador.familyphoto", Context.MODE_PRIVATE)
        val timeRatingFirst: Long = preferences.getLong("TIME_RATE_FIRST", 0L)
        val timeNow: Long = Calendar.getInstance().timeInMillis
        // The threshold is 1,800,000 ms; with no stored time, the default of 0 makes this true.
        return (timeNow - timeRatingFirst) > 30 * 60 * 1000
    }

    fun getShowRateCount(): Int {
        return MainApplication.sInstance.getSharedPreferences("com.obvador.familyphoto", Context.MODE_PRIVATE).getInt("NUMBER_SHOW_RATE", 0)
    }

    fun getRatingNumber(): Int {
        return MainApplication.sInstance.getSharedPreferences("com.obvador.familyphoto", Context.MODE_PRIVATE).getInt("RATING_NUMBER", 0)
    }

    fun incrementSaveNumber() {
        val preferences = MainApplication.sInstance.getSharedPreferences("com.obvador.familyphoto", Context.MODE_PRIVATE)
        // Adds one to the stored count, starting from 0 if it is absent; apply() saves
        // asynchronously.
        preferences.edit().putInt("IS_SAVE_NUMBER", preferences.getInt("IS_SAVE_NUMBER", 0) + 1).apply()
    }
}
