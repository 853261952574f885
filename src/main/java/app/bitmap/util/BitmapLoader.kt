package app.bitmap.util

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * Loads an image (file path, URL or asset URI) with Glide, scaled to fit within size x size, and
 * hands the result to the callback on the main thread. Not as a hardware bitmap: the editors draw
 * what they load into software canvases when they save.
 */
object BitmapLoader {

    interface BitmapLoadCallback {
        fun onBitmapLoaded(bitmap: Bitmap?)

        fun onLoadFailed()
    }

    fun load(activity: Activity, size: Int, path: String?, callback: BitmapLoadCallback) {
        Glide.with(activity).asBitmap().load(path).override(size, size).fitCenter().disallowHardwareConfig()
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    callback.onBitmapLoaded(resource)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    callback.onLoadFailed()
                }

                override fun onLoadCleared(placeholder: Drawable?) {}
            })
    }
}
