/*
 * Receives the bitmap Glide decodes for BitmapUtils.loadBitmapById and forwards success or failure
 * to loadListener. When the context is an Activity that is finishing, the result is silently
 * dropped.
 */
package app.bitmap.util

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

class ResourceBitmapTarget(
    private val context: Context?,
    private val loadListener: BitmapUtils.BitmapLoadListener
) : CustomTarget<Bitmap>() {

    /**
     * The bitmap is never stored in this target, so nothing has to be released when Glide clears
     * the load.
     */
    override fun onLoadCleared(placeholder: Drawable?) {

    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        super.onLoadFailed(errorDrawable)
        if (context is Activity && context.isFinishing) {
            return
        }
        loadListener.onLoadFailed()
    }

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        if (context is Activity && context.isFinishing) {
            return
        }
        loadListener.onBitmapLoaded(resource)
    }
}
