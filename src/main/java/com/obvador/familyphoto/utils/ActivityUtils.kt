package com.obvador.familyphoto.utils

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import com.obvador.familyphoto.R

object ActivityUtils {
    /** The full-screen loading overlay that BaseActivity adds to its container, hidden at first. */
    fun getLoadingDialog(activity: Activity): View =
        LayoutInflater.from(activity).inflate(R.layout.layout_loading, null, false)
}
