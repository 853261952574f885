package com.obvador.familyphoto.utils

import java.security.MessageDigest

/** The lower-case hex MD5 of this string's UTF-8 bytes. */
fun String.md5(): String =
    MessageDigest.getInstance("MD5").digest(toByteArray()).joinToString("") { "%02x".format(it) }

/** A string resource read through the application, for callers without a Context at hand. */
fun getStringRes(resId: Int): String = com.obvador.familyphoto.MainApplication.sInstance.getString(resId)
