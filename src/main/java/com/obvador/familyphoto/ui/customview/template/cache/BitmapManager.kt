/*
 * Declares the slot-bitmap contract the editors call. Callers read and replace per-slot bitmaps,
 * record edits per slot with updateCache, and render a slot's CacheImageModel onto a base bitmap
 * with applyModel, applyFilter or applyEdit. Two members have default bodies. getBitmaps(isForAll)
 * ignores its flag and returns getBitmaps(), and replaceFilter forwards to replaceBitmap, so an
 * implementation that needs different behaviour must override them.
 */
package com.obvador.familyphoto.ui.customview.template.cache

import android.graphics.Bitmap
import com.obvador.familyphoto.base.PhotoEditViewModel
import com.obvador.familyphoto.data.model.ChangeFrameData
import com.obvador.familyphoto.data.model.brush.EffectType
import com.obvador.familyphoto.data.model.`object`.model.CacheImageModel
import com.obvador.familyphoto.ui.customview.template.ImageViewTouchFrame
import com.obvador.familyphoto.ui.screen.multiselector.ScreenType
import com.library.photo.frame.customview.imagezoom.TransformType
import com.library.photo.frame.filter.FilterItem

/**
 * The editors' photo slots: each slot's bitmap with its filter, blend and adjust edits, and the
 * rendering of those edits. EditCacheStore is the implementation.
 */
interface BitmapManager {
    /**
     * The elements are nullable, so callers must handle a null at any slot position.
     */
    fun getBitmaps(): List<Bitmap?>

    /** Every slot's bitmap at its slot's position; the caller keeps the current one unless [isForAll]. */
    fun getBitmaps(isForAll: Boolean): List<Bitmap?> = getBitmaps()
    fun buildResult(viewModel: PhotoEditViewModel, currentPage: Int, listMask: List<ImageViewTouchFrame>): ChangeFrameData
    fun countEdited(): Int
    fun clearAll()
    fun clearModel(index: Int)
    fun swapModels(i: Int, j: Int)
    /**
     * PlayFrameActivity passes its isForAll flag as isTickAll and the view model's current image
     * index as index.
     */
    fun updateCache(cacheImageModel: CacheImageModel, editorType: EffectType, isTickAll: Boolean, index: Int)
    fun setBitmapAt(bitmap: Bitmap, index: Int, screenType: ScreenType)
    fun getOriginalImageAt(index: Int): Bitmap?
    fun getBitmapAt(index: Int): Bitmap?
    fun getModelAt(isActive: Boolean, index: Int): CacheImageModel
    fun renderEdit(editModel: CacheImageModel, bitmaps: Bitmap?): Bitmap?
    fun replaceBitmap(bitmap: Bitmap, index: Int, screenType: ScreenType): Bitmap?

    /** Slot [index] shows its filtered picture; its original and edits stay. */
    fun replaceFilter(bitmap: Bitmap, index: Int, screenType: ScreenType): Bitmap? =
        replaceBitmap(bitmap, index, screenType)
    fun applyModel(cacheImageModel: CacheImageModel, base: Bitmap?): Bitmap?
    fun transformBitmap(source: Bitmap, tranformType: TransformType): Bitmap
    fun applyFilter(filterItem: FilterItem, sourceBitmap: Bitmap?): Bitmap?
    fun applyEdit(editModel: CacheImageModel, base: Bitmap?): Bitmap?
}
