/*
 * Receives the bitmap Glide decodes for BitmapUtils.loadBitmapByPath and passes success or failure
 * on to loadListener. It skips the callback whenever the context is a finishing Activity.
 */
package app.bitmap.util

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

class StringBitmapTarget(
    private val context: Context?,
    private val loadListener: BitmapUtils.BitmapLoadListener
) : CustomTarget<Bitmap>() {

    /**
     * No reference to the delivered bitmap is kept here, so a cleared load needs no cleanup.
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
