/*
 * Inflates the loading layout with no parent, so the caller attaches it and its root layout params
 * are ignored. Reads the save count from private preferences, giving 0 when nothing was stored
 * yet.
 */
package com.obvador.familyphoto.utils

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.obvador.familyphoto.R

object ActivityUtils {
    /** The full-screen loading overlay that BaseActivity adds to its container, hidden at first. */
    fun getLoadingDialog(activity: Activity): View =
        LayoutInflater.from(activity).inflate(R.layout.layout_loading, null, false)

    /** How many pictures have been saved so far (IS_SAVE_NUMBER, counted by ShareHelper.incrementSaveNumber). */
    fun getCountImportInside(activity: Activity): Int =
        activity.getSharedPreferences("com.obvador.familyphoto", Context.MODE_PRIVATE).getInt("IS_SAVE_NUMBER", 0)
}
