package app.bitmap.util

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory

/**
 * Decodes an image file off the main thread, sampled down to about the requested size, and hands
 * the result to the callback on the activity's UI thread.
 */
object BitmapLoader {

    interface BitmapLoadCallback {
        fun onBitmapLoaded(bitmap: Bitmap?)

        fun onLoadFailed()
    }

    fun load(activity: Activity, size: Int, path: String?, callback: BitmapLoadCallback) {
        Thread {
            val bitmap = path?.let { decodeSampled(it, size) }
            activity.runOnUiThread {
                if (bitmap != null) callback.onBitmapLoaded(bitmap) else callback.onLoadFailed()
            }
        }.start()
    }

    /** The largest power-of-two sample that keeps the longer side at or above size. */
    fun decodeSampled(path: String, size: Int): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= size) sample *= 2
        return BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
    }
}
