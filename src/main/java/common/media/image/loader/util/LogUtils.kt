/*
 * Writes debug messages to logcat, all under the tag LogUtils.
 */
package common.media.image.loader.util

import android.util.Log

/** The image loader's debug log. */
object LogUtils {
    fun log(message: String) {
        Log.d("LogUtils", message)
    }
}
