/*
 * Loads bitmaps through Glide from a resource id or a path with memory and disk caches both
 * bypassed, and reports each result later to a BitmapLoadListener through a Glide target. The
 * other functions run synchronously: they decode raw resources and assets, trim transparent
 * margins, pad or recycle a bitmap, and compute scaled integer sizes. The object keeps no state
 * between calls.
 */
package app.bitmap.util

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.request.RequestOptions
import java.io.IOException
import java.io.InputStream

object BitmapUtils {

    /**
     * At most one of these two is called per load. Neither is called when the context is an
     * Activity that is finishing by the time the result arrives.
     */
    interface BitmapLoadListener {

        fun onLoadFailed()

        fun onBitmapLoaded(bitmap: Bitmap)
    }

    fun loadBitmapById(
        context: Context?, resourceId: Int?,
        placeholderResourceId: Int, loadListener: BitmapLoadListener
    ) {
        // A null context returns at once, and loadListener gets no callback at all.
        if (context == null) {
            return
        }
        // With both caches bypassed, every call decodes from the source again. The result reaches
        // loadListener through ResourceBitmapTarget.
        Glide.with(context)
            .asBitmap()
            .load(resourceId)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .placeholder(placeholderResourceId)
            .apply(
                RequestOptions()
                    .downsample(DownsampleStrategy.CENTER_INSIDE)
            )
            .into(ResourceBitmapTarget(context, loadListener))
    }

    fun loadBitmapByPath(
        context: Context?,
        path: String?,
        placeholderResourceId: Int,
        loadListener: BitmapLoadListener
    ) {
        if (context == null) {
            return
        }
        // Same pipeline as loadBitmapById, but with the path string as the model and
        // StringBitmapTarget as the receiver.
        Glide.with(context)
            .asBitmap()
            .load(path)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .placeholder(placeholderResourceId)
            .apply(
                RequestOptions()
                    .downsample(DownsampleStrategy.CENTER_INSIDE)
            )
            .into(StringBitmapTarget(context, loadListener))
    }

    /**
     * Scans every pixel, column by column, to find the smallest box around content and returns
     * that region through Bitmap.createBitmap. For a 10x10 bitmap whose only content pixels are
     * (2,3) and (5,7), left 2, right 5, top 3 and bottom 7 give a 4x5 crop at (2,3).
     */
    fun cropToContent(bitmap: Bitmap): Bitmap {
        var left = bitmap.width
        var top = bitmap.height
        var right = 0
        var bottom = 0
        for (x in 0 until bitmap.width) {
            for (y in 0 until bitmap.height) {
                // if it's not transparent
                if (bitmap.getPixel(x, y) != Color.TRANSPARENT) {
                    if (top > y) {
                        top = y;
                    }
                    if (bottom < y) {
                        bottom = y;
                    }
                    if (left > x) {
                        left = x;
                    }
                    if (right < x) {
                        right = x;
                    }
                }
            }
        }
        // If no content is found, left stays at the width and right at 0. Width then comes out as
        // 1 - bitmap.width, which is at most 0, so the original bitmap is returned.
        val width = right - left + 1
        val height = bottom - top + 1
        // crop the bitmap if it has a content
        return if (width > 0 && height > 0) {
            Bitmap.createBitmap(bitmap, left, top, width, height);
        } else bitmap
    }

    /**
     * The result is borderSize * 2 larger on each axis, and the source is drawn at (borderSize,
     * borderSize). For example, 100x100 with borderSize 10 gives 120x120, with 10 px on each side.
     */
    fun addBorder(bmp: Bitmap, borderSize: Int): Bitmap {
        val bmpWithBorder = Bitmap.createBitmap(
            bmp.width + borderSize * 2,
            bmp.height + borderSize * 2, bmp.config
        )
        val canvas = Canvas(bmpWithBorder)
        canvas.drawColor(Color.TRANSPARENT)
        canvas.drawBitmap(bmp, borderSize.toFloat(), borderSize.toFloat(), null)
        return bmpWithBorder
    }

    /** Frees a bitmap no longer shown; runGc then asks for a collection as well. */
    fun recycle(bitmap: Bitmap?, runGc: Boolean) {
        // The isRecycled check keeps a repeated call from recycling the same bitmap twice, and a
        // null bitmap is ignored.
        if (bitmap != null && !bitmap.isRecycled) bitmap.recycle()
        if (runGc) System.gc()
    }

    @JvmStatic
    fun decodeRawResource(res: Resources, resId: Int): Bitmap? {
        var bitmap: Bitmap? = null

        try {
            val stream: InputStream = res.openRawResource(resId)
            // The result stays null when opening or reading throws IOException, and decodeStream
            // also yields null for data it cannot decode.
            bitmap = BitmapFactory.decodeStream(stream)
            stream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return bitmap
    }


    @JvmStatic
    fun decodeAsset(res: Resources, fileName: String?): Bitmap? {
        var bitmap: Bitmap? = null

        try {
            // A null fileName is passed on as an empty name rather than rejected. Failures end in
            // a null return, as in decodeRawResource.
            val stream: InputStream = res.assets.open(fileName ?: "")
            bitmap = BitmapFactory.decodeStream(stream)
            stream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return bitmap
    }


    /*
     * Scales the size by a factor picked from the ratio option; option 1 gives a fixed 1080
     */
    fun getSizeForRatio(portraitImage: Int, orientation: Int): Int {
        // Option 1 ignores portraitImage. Options 2 to 9 use their first factor when portraitImage
        // is nonzero, and any unmatched option uses 0.2916. For example, 1920 with option 2 gives
        // 1920 * 0.7 = 1344.
        when (orientation) {
            1 ->
                return 1080
            2 ->
                return if (portraitImage != 0) scaleDimension(
                    portraitImage,
                    0.7
                ) else scaleDimension(portraitImage, 0.46875)
            3 ->
                return if (portraitImage != 0) scaleDimension(
                    portraitImage,
                    0.7777
                ) else scaleDimension(portraitImage, 0.4375)
            4 ->
                return if (portraitImage != 0) scaleDimension(
                    portraitImage,
                    0.6667
                ) else scaleDimension(portraitImage, 0.4444)
            5 ->
                return if (portraitImage != 0) scaleDimension(
                    portraitImage,
                    0.541
                ) else scaleDimension(portraitImage, 0.3541)
            6 ->
                return if (portraitImage != 0) scaleDimension(portraitImage, 0.479) else scaleDimension(
                    portraitImage,
                    0.3333
                )
            7 ->
                return if (portraitImage != 0) scaleDimension(
                    portraitImage,
                    0.46875
                ) else scaleDimension(portraitImage, 0.3333)
            8 ->
                return if (portraitImage != 0) scaleDimension(
                    portraitImage,
                    0.4479
                ) else scaleDimension(portraitImage, 0.2916)
            9 ->
                return if (portraitImage != 0) scaleDimension(
                    portraitImage,
                    0.4444
                ) else scaleDimension(portraitImage, 0.27)
            else ->
                return scaleDimension(portraitImage, 0.2916)
        }
    }

    /**
     * Rounds half up by flooring size * factor + 0.5. So 100 * 0.46875 = 46.875 becomes 47, and 3
     * * 0.5 = 1.5 becomes 2. Results outside the Int range saturate through toInt.
     */
    fun scaleDimension(size: Int, factor: Double): Int {
        val scaledSize = size * factor
        return Math.floor(scaledSize + 0.5).toInt()
    }
}
