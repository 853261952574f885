/*
 * This view model holds the cutout screen's state in LiveData and turns images into CutoutState
 * values. loadCutout reloads the cutout frame list from assets. Depending on the cutout type, it
 * pairs the photo stored on the application with a frame, or uses one of them alone, and posts a
 * TypedCutout. It also records the frame's segment id in frameIndex. loadFrameBitmap later swaps
 * in a new frame as a BackgroundCutout, and setBitmap posts a BitmapCutout. captureCutoutView
 * renders a TVCutout into a bitmap, publishes it in bitmap, and reports failures through message.
 */
package com.obvador.familyphoto.ui.screen.cutout

import android.app.Activity
import android.content.Context
import android.content.res.AssetManager
import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import app.bitmap.items.model.TemplateView
import app.bitmap.util.BitmapLoader
import com.obvador.familyphoto.MainApplication
import com.obvador.familyphoto.base.PhotoEditViewModel
import com.obvador.familyphoto.data.remote.response.MoreFrame
import com.obvador.familyphoto.image.cutout.CutoutType
import com.obvador.familyphoto.ui.customview.template.TVCutout
import com.obvador.familyphoto.ui.customview.template.cache.BitmapManager
import com.obvador.familyphoto.utils.MediaUtils
import com.obvador.familyphoto.utils.frameassets.FrameAssets
import com.obvador.familyphoto.utils.parseSegmentId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CutoutViewModel(
    val bitmapManager: BitmapManager,
    private val assetManager: AssetManager
) : PhotoEditViewModel() {

    val bitmap = MutableLiveData<Bitmap>()
    /**
     * This list is replaced on every loadCutout call, and both the index argument and the
     * CUT_INSIDE branch read from it.
     */
    var frames: List<MoreFrame> = mutableListOf()

    val cutout = MutableLiveData<CutoutState>()

    /**
     * Holds the segment id parsed from the chosen frame's name, or null when that name is null.
     */
    val frameIndex = MutableLiveData<Int?>()

    /** The background panel's layout state, kept for the panel while the screen lives. */
    val xScale = MutableLiveData<Int>()
    val yScale = MutableLiveData<Float>()
    val zoom = MutableLiveData<Int>()
    val background = MutableLiveData<TemplateView?>()

    fun setBitmap(bitmap: Bitmap) {
        postCutout(BitmapCutout(bitmap))
    }

    fun postCutout(cutout: CutoutState) {
        // The value is set directly rather than posted, so callers must run on the main thread.
        this.cutout.value = cutout
    }

    fun loadFrameBitmap(context: Context, moreFrame: MoreFrame) {
        // The context is cast to Activity, so a non-Activity context throws here. The imageUrl is
        // treated as a path relative to the assets folder.
        BitmapLoader.load(context as Activity, 1080,
            "file:///android_asset/" + moreFrame.imageUrl,
            object : BitmapLoader.BitmapLoadCallback {
                override fun onBitmapLoaded(bitmap: Bitmap?) {
                    // A null bitmap, like onLoadFailed, leaves both the cutout and frameIndex
                    // unchanged.
                    bitmap?.let {
                        postCutout(BackgroundCutout(it))
                        frameIndex.value = moreFrame.name?.parseSegmentId()
                    }
                }

                override fun onLoadFailed() {}
            })
    }

    fun captureCutoutView(tlView: TVCutout) {
        launchSafely {
            try {
                // The view is invalidated and drawn on the main thread, as Android requires.
                val bmp = withContext(Dispatchers.Main) {
                    tlView.invalidate()
                    // The bitmap is sized to the view's current width and height. If either is
                    // zero, createBitmap throws and the catch below reports it.
                    val bitmap = Bitmap.createBitmap(
                        tlView.width,
                        tlView.height,
                        Bitmap.Config.ARGB_8888
                    )
                    val c = android.graphics.Canvas(bitmap)
                    tlView.draw(c)
                    return@withContext bitmap
                }

                withContext(Dispatchers.Main) {
                    bitmap.value = bmp
                }
            } catch (e: Exception) {
                // Any exception from sizing, creating or drawing the bitmap ends up in message
                // instead of propagating.
                message.value = e.message
            }
        }
    }

    fun loadCutout(context: Context, cutoutType: CutoutType, index: Int) {
        frames = FrameAssets.loadCutoutFrames(assetManager)
        // If this photo is null, the first two branches post no cutout but still set frameIndex.
        val old = MainApplication.instance.bitmap

        when (cutoutType) {
            // Uses the stored photo itself as the background, with no foreground, and fixes
            // frameIndex at 1.
            CutoutType.CUT_OUTSIDE -> {
                old?.let {
                    postCutout(TypedCutout(null, it, cutoutType))
                }
                frameIndex.value = 1
            }

            CutoutType.CUT_INSIDE -> {
                // The first frame is loaded synchronously, becomes the background, and has the
                // stored photo placed over it as the foreground.
                val frame =
                    MediaUtils.loadAssetBitmap(context, frames[0].imageUrl ?: "", 1080f)
                frame?.let { background ->
                    old?.let {
                        postCutout(TypedCutout(it, background, cutoutType))
                    }
                }
                frameIndex.value = frames[0].name?.parseSegmentId()
            }

            else -> {
                // For any other type, the frame at index is loaded asynchronously and posted with
                // no foreground. The callback reads frames[index] again when it runs.
                BitmapLoader.load((context as Activity), 1080,
                    "file:///android_asset/" + frames[index].imageUrl,
                    object : BitmapLoader.BitmapLoadCallback {
                        override fun onBitmapLoaded(bitmap: Bitmap?) {
                            bitmap?.let {
                                postCutout(TypedCutout(null, it, cutoutType))
                                frameIndex.value = frames[index].name?.parseSegmentId()
                            }
                        }

                        override fun onLoadFailed() {}
                    })
            }
        }
    }
}
