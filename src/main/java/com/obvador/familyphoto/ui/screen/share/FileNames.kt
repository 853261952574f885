/*
 * Names an image after the current local time to the second, so calls within one second return the
 * same name.
 */
package com.obvador.familyphoto.ui.screen.share

import android.annotation.SuppressLint
import java.text.SimpleDateFormat
import java.util.Date

@SuppressLint("SimpleDateFormat")
fun createFileName(): String {
    val simpleDateFormat = SimpleDateFormat("yyyyMMddHHmmss")
    val fileName = simpleDateFormat.format(Date())
    return "$fileName.png"
}
