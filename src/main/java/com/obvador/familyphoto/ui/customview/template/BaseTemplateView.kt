/*
 * Holds the background and sticker-editing state of a photo template layout. Backgrounds go
 * through applyBackground. It either sends a color resource to setBackgroundColorView or picks a
 * bitmap and tile flag for setBackgroundImage. Both draw into the child view found by
 * ViewIds.img_bg, and both release the previously owned backgroundBitmap before replacing it.
 * mCurrentView tracks the sticker in edit mode: setCurrentEdit switches it, while clearCurrentEdit
 * and onDeleteSticker end it. Subclasses supply the sticker, style and template containers.
 */
package com.obvador.familyphoto.ui.customview.template

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import com.obvador.familyphoto.ViewIds
import com.obvador.familyphoto.ui.customview.EditableImageView
import com.obvador.familyphoto.ui.customview.IgnoreRecycleImageView
import com.obvador.familyphoto.ui.customview.template.cache.BitmapManager
import com.obvador.familyphoto.ui.customview.template.stickerhost.StickerHost
import app.bitmap.util.BitmapUtils

import com.library.photo.frame.collage.model.BackgroundResource
import com.library.photo.frame.collage.model.EmptyImageSource
import com.library.photo.frame.collage.model.ImageSourceItem

abstract class BaseTemplateView : FrameLayout, StickerHost {

    var clFrame: TemplateFrameView? = null
    abstract override val stickerView: FrameLayout?
    abstract override val styleView: FrameLayout?
    protected var mBackgroundDrawable: Drawable? = null
    /**
     * Bitmap this view owns as its background. It is recycled when replaced by a different bitmap
     * or by a color, so no other view should keep drawing it after that.
     */
    protected var backgroundBitmap: Bitmap? = null
    var mCurrentView: EditableImageView? = null
    var stickerBitmapList: List<Bitmap>? = null
    protected var mOnPhotoEditorListener: PhotoEditorListener? = null
    /**
     * Not assigned at declaration; every constructor calls initLists, so these are set before the
     * view is used.
     */
    lateinit var addedViews: MutableList<View>
    lateinit var redoViews: MutableList<View>
    lateinit var bitmapManager: BitmapManager

    var backgroundColor: Int? = 0
    var cachingRes: BackgroundResource? = null

    var selected: Int = 0

    abstract override val templateView: FrameLayout?


    constructor(context: Context?) : super(context!!) {
        // The context!! in each constructor throws if a null context is passed.
        initLists()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {
        initLists()
    }

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context!!, attrs, defStyleAttr) {
        initLists()
    }


    /**
     * Replaces the lists with new empty ones, so calling it again also drops any recorded added
     * and redo views.
     */
    fun initLists() {
        stickerBitmapList = ArrayList()
        addedViews = ArrayList()
        redoViews = ArrayList()
    }

    /**
     * Keeps a single sticker in edit mode by switching the previous one off first; passing the
     * current sticker again switches it off and straight back on. bringToFront moves it to the end
     * of its parent's child order, so it draws above its siblings and gets touches before them.
     */
    fun setCurrentEdit(stickerViewEdit: EditableImageView) {
        if (mCurrentView != null) mCurrentView!!.setInEdit(false)
        mCurrentView = stickerViewEdit
        stickerViewEdit.setInEdit(true)
        stickerViewEdit.bringToFront()
    }

    fun onCurrentEditChanged(stickerViewEdit: EditableImageView) {
    }

    /**
     * A sticker was deleted from the canvas: it stops being the current edit.
     */
    open fun onDeleteSticker(sticker: EditableImageView) {
        // Identity comparison, so only that exact view instance clears the reference.
        if (mCurrentView === sticker) mCurrentView = null
    }

    /**
     * Index 2 takes the color path, and res must then be an EmptyImageSource. For any other index
     * res must be an ImageSourceItem, or the cast throws ClassCastException. Both paths store res
     * in cachingRes.
     */
    fun applyBackground(index: Int, res: BackgroundResource) {
        cachingRes = res
        // in case color background
        if (index == 2) {
            setBackgroundColorView(res)
            return
        }

        var isTileMode: Boolean
        var bitmap: Bitmap?

        val background: ImageSourceItem = res as ImageSourceItem
        // Only the TITLE type is drawn tiled; every other type shows the same bitmap as a single
        // image.
        when (background.type) {
            ImageSourceItem.Type.TITLE -> {
                bitmap = background.bitmap
                isTileMode = true
            }
            else -> {
                bitmap = background.bitmap
                isTileMode = false
            }
        }
        val img_bg = findViewById<IgnoreRecycleImageView>(ViewIds.img_bg)
        setBackgroundImage(
            bitmap,
            isTileMode,
            img_bg
        )
    }

    /**
     * Turns edit mode off but keeps mCurrentView, so a later setCurrentEdit still switches this
     * same view off before enabling the new one.
     */
    fun clearCurrentEdit() {
        if (mCurrentView != null) mCurrentView!!.setInEdit(false)
    }

    fun setBackgroundImage(
        backgroundImage: Bitmap?,
        tiled: Boolean,
        img_bg: IgnoreRecycleImageView
    ) {
        // The old image is detached from the view before its bitmap is released, so the view never
        // draws a released bitmap. The bitmap being applied again is kept, not released.
        if (mBackgroundDrawable != null) {
            img_bg.setImageDrawable(null)
            mBackgroundDrawable = null
        }
        if (backgroundBitmap != null && backgroundBitmap !== backgroundImage) {
            img_bg.setImageBitmap(null)
            BitmapUtils.recycle(backgroundBitmap, false)
            backgroundBitmap = null
        }
        // A null or already recycled input leaves no background image and bgIsBitmap false; any
        // previous bitmap has already been released above.
        if (backgroundImage == null || backgroundImage.isRecycled) {
            bgIsBitmap = false
            img_bg.setImageBitmap(null)
        } else {
            bgIsBitmap = true
            backgroundBitmap = backgroundImage
            if (tiled) {
                val drawable = BitmapDrawable(resources, backgroundBitmap)
                drawable.setTileModeXY(
                    Shader.TileMode.REPEAT,
                    Shader.TileMode.REPEAT
                )
                // Bounds come from the view's current size, e.g. 1080 by 720 gives (0, 0, 1080,
                // 720) after the scale of 1 about the center; before layout, width and height are
                // 0 and the tiled drawable gets empty bounds.
                val bounds = RectF(0f, 0f, width.toFloat(), height.toFloat())
                val matrix = Matrix()
                matrix.postScale(1f, 1f, bounds.centerX(), bounds.centerY())
                matrix.mapRect(bounds)
                drawable.setBounds(
                    bounds.left.toInt(), bounds.top.toInt(), bounds.right.toInt(),
                    bounds.bottom.toInt()
                )
                img_bg.setImageDrawable(drawable)
            } else {
                img_bg.setImageBitmap(backgroundImage)
            }
        }
    }


    /**
     * True only while setBackgroundImage has put a live bitmap on img_bg; setBackgroundColorView
     * does not change it.
     */
    var bgIsBitmap = false;


    /**
     * Sets a plain color background and clears any background image.
     * @param res
     */
    fun setBackgroundColorView(res: BackgroundResource) {
        cachingRes = res
        // The cast requires an EmptyImageSource; any other resource throws ClassCastException.
        val color = (res as EmptyImageSource).color

        this.backgroundColor = -1
        if (mBackgroundDrawable != null) {
            recycleDrawable(mBackgroundDrawable!!)
            mBackgroundDrawable = null
        }

        // The owned bitmap is detached from img_bg before it is recycled, so the view never draws
        // it after release.
        if (backgroundBitmap != null) {
            val img_bg = findViewById<IgnoreRecycleImageView>(ViewIds.img_bg)
            img_bg.setImageBitmap(null)
            BitmapUtils.recycle(backgroundBitmap, false)
            backgroundBitmap = null
        }
        this.backgroundColor = color

        val img_bg = findViewById<IgnoreRecycleImageView>(ViewIds.img_bg)
        // The color goes on the view's background, which is drawn underneath any image the view
        // still holds.
        img_bg.setBackgroundColor(color)
    }


    /**
     * Recycles the bitmap only for a BitmapDrawable that is not recycled yet; any other drawable
     * is left untouched.
     */
    private fun recycleDrawable(drawable: Drawable) {
        val bitmap =
            if (drawable is BitmapDrawable) drawable.bitmap
            else return
        if (bitmap != null && !bitmap.isRecycled) {
            bitmap.recycle()
        }
    }

/**
 * Companion fields hold one value for the class, shared by every instance.
 */
companion object SharedBitmaps {
    var sharedBackgroundBitmap: Bitmap? = null
    var sharedOverlayBitmap: Bitmap? = null
}

}
