/*
 * Opens the app's private SharedPreferences file, named after the package name, once at
 * construction to back this PrefHelper implementation.
 */
package com.obvador.familyphoto.pref

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson

class AppPreferences(context: Context, private val gson: Gson) : PrefHelper {

    companion object {
        private const val FIRST_RUN = "FIRST_RUN"
    }

    private val sharedPreferences: SharedPreferences

    init {
        sharedPreferences = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
    }

}
