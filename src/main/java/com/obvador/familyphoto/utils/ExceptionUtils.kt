/*
 * Logs at warning level, with the stack trace, under one fixed tag.
 */
package com.obvador.familyphoto.utils

import android.util.Log

/** Marks an exception that the caller deliberately swallows; it is only logged. */
fun ignoreException(throwable: Throwable) {
    Log.w("ignoreException", throwable)
}
