package app.bitmap.util

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.r.j.c
import com.bumptech.glide.r.k.b

/**
 * Forwards load results to the listener but drops them when the context is a finishing Activity.
 */
class StringBitmapTarget(
    private val context: Context?,
    private val loadListener: BitmapUtils.BitmapLoadListener
) : c<Bitmap>() {

    override fun g(placeholder: Drawable?) {

    }

    override fun d(errorDrawable: Drawable?) {
        super.d(errorDrawable)
        // The super call runs first, so base handling happens even when the listener is skipped.
        if (context is Activity && context.isFinishing) {
            return
        }
        loadListener.onLoadFailed()
    }

    override fun b(resource: Bitmap, transition: b<in Bitmap>?) {
        if (context is Activity && context.isFinishing) {
            return
        }
        loadListener.onBitmapLoaded(resource)
    }
}
