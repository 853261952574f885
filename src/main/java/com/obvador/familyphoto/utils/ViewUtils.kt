/*
 * Shared view helpers: Roboto typefaces loaded from app assets, plus a navigation bar height
 * estimate and string checks built on TextUtils. Each typeface is created on first use and cached
 * in a field of this object, so each font file is read once per process. Loading reads assets
 * through MainApplication.application, which must be set before any typeface getter is called.
 */
package com.obvador.familyphoto.utils

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.os.Build
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.WindowManager

import com.obvador.familyphoto.MainApplication

object ViewUtils {
    private const val REGULAR_FONT_PATH = "fonts/roboto.ttf"
    private const val BOLD_FONT_PATH = "fonts/robotobold.ttf"
    private const val ITALIC_FONT_PATH = "fonts/robotoitalic.ttf"

    private var _regularTypeface: Typeface? = null
    private var _boldTypeface: Typeface? = null
    private var _italicTypeface: Typeface? = null

    fun isEqual(str1: String, str2: String): Boolean {
        return TextUtils.equals(str1, str2)
    }

    /**
     * If the asset is missing, createFromAsset throws and nothing is cached, so the next call
     * tries to load the font again.
     */
    fun getRegularTypeface(): Typeface? {
        if (_regularTypeface == null) {
            _regularTypeface = Typeface.createFromAsset(
                MainApplication.application.assets, REGULAR_FONT_PATH
            )
        }
        return _regularTypeface
    }

    val boldTypeface: Typeface?
        get() {
            if (_boldTypeface == null) {
                _boldTypeface = Typeface.createFromAsset(
                    MainApplication.application.assets, BOLD_FONT_PATH
                )
            }
            return _boldTypeface
        }

    val italicTypeface: Typeface?
        get() {
            if (_italicTypeface == null) {
                _italicTypeface = Typeface.createFromAsset(
                    MainApplication.application.assets, ITALIC_FONT_PATH
                )
            }
            return _italicTypeface
        }

    /**
     * The NewApi warning is suppressed because getRealMetrics needs API 17, which the version
     * check guards.
     */
    @SuppressLint("NewApi")
    fun getNavigationBarHeight(windowManager: WindowManager): Int {
        // Stays 0 below API 17, and also when the real height does not exceed the usable height.
        var navigationBarHeight = 0

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            val displayMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            val usableHeight = displayMetrics.heightPixels

            // The same DisplayMetrics is reused, which is why usableHeight is read first. For
            // example, a real height of 2340 and a usable height of 2214 give 126. A bar drawn at
            // the side in landscape leaves both heights equal, which gives 0.
            windowManager.defaultDisplay.getRealMetrics(displayMetrics)
            val realHeight = displayMetrics.heightPixels
            if (realHeight > usableHeight) navigationBarHeight = realHeight - usableHeight
        }

        return navigationBarHeight
    }

    /**
     * Trims every leading and trailing character at or below a space, control characters included,
     * then tests for empty. Null, "" and " \t" all give true.
     */
    fun isBlank(str: String?): Boolean {
        return TextUtils.isEmpty(
            str?.trim { it <= ' ' }
        )
    }
}
