package com.obvador.familyphoto.pref

/**
 * The app's preferences (AppPreferences); no caller reads any member yet.
 */
interface PrefHelper
