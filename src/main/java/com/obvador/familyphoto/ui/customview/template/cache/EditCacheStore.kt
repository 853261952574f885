/*
 * Holds up to fifteen photo slots, each a CacheImageModel with an original bitmap, a working
 * bitmap and its filter, adjust and blend settings, and renders them through GPUImage. Callers
 * place images with setBitmapAt or replaceBitmap, then change settings through updateCache.
 * applyModel turns a slot into a finished bitmap, and collectPreviews and buildResult do this for
 * every slot. buildResult also moves the filled slots to the front, so slot indices held by
 * callers are out of date after it runs. The slots are mutated in place, and getModelAt hands out
 * the live objects.
 */
package com.obvador.familyphoto.ui.customview.template.cache

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.util.Log
import com.obvador.familyphoto.base.PhotoEditViewModel
import com.obvador.familyphoto.data.model.AdjustParams
import com.obvador.familyphoto.data.model.ChangeFrameData
import com.obvador.familyphoto.data.model.brush.EffectType
import com.obvador.familyphoto.data.model.`object`.model.CacheImageModel
import com.obvador.familyphoto.data.model.`object`.model.FilterType
import com.obvador.familyphoto.ui.customview.template.ImageViewTouchFrame
import com.obvador.familyphoto.ui.screen.multiselector.ScreenType
import com.library.photo.frame.customview.imagezoom.TransformType
import com.library.photo.frame.filter.BlendItem
import com.library.photo.frame.filter.BlendType
import com.library.photo.frame.filter.FilterManager.FilterRegistry
import com.library.photo.frame.filter.FilterItem
import com.library.photo.frame.filter.FilterTools
import jp.co.cyberagent.android.gpuimage.GPUImage
import java.util.Collections

class EditCacheStore(
    mContext: Context,
    filterManager: FilterManager
) : BitmapManager {

    private val context: Context = mContext
    private val filterManager: FilterManager = filterManager
    /**
     * Always holds exactly fifteen entries, filled by init and kept at that size by buildResult;
     * an empty slot is one whose bitmap is null.
     */
    var editModels: MutableList<CacheImageModel> = mutableListOf()
        private set
    private val mapBitmap: HashMap<Int, Bitmap?> = HashMap()

    init {
        for (i in 0..14) {
            editModels.add(CacheImageModel(original = null,
                bitmap = null,
                filter = null,
                adjust = HashMap(),
                blend = null,
                cutoutEffect = null)
            )
        }
    }

    override fun getBitmaps(): List<Bitmap?> {
        // Returns one entry per slot in slot order, with null for empty slots, so the list always
        // has fifteen items.
        val ret: MutableList<Bitmap?> = mutableListOf()
        editModels.forEach {
            ret.add(it.bitmap)
        }
        return ret
    }

    override fun buildResult(viewModel: PhotoEditViewModel,  currentPage: Int, listMask: List<ImageViewTouchFrame>): ChangeFrameData {
        // The list holds the same model objects as editModels, so the bitmap copies made below
        // also land in the slots.
        val cache = editModels.filterNot { it -> it.bitmap == null }.toMutableList()
        // This must run before the slots are compacted, because it pairs each mask with editModels
        // by the old index; listMask must not be longer than editModels. For example, if slots 0
        // and 2 are filled, cacheMask keeps masks 0 and 2, and cache becomes [model0, model2].
        val cacheMask = listMask.filterIndexed { index, imageViewTouchFrame ->
            editModels[index].bitmap != null
        }.map { it.allPropertyValue.toMutableList() }.toMutableList()
        cache.map { model ->
            model.bitmap = model.bitmap?.let { it.copy(it.config, it.isMutable) }
        }
        // Move the edited models to the front and reset the remaining slots
        cache.forEachIndexed { index, model ->
            editModels[index] = model
        }
        // Continuing the example, slots 2 to 14 get fresh empty models, while slots 0 and 1 now
        // hold the former slots 0 and 2.
        for (i in cache.size until 15) {
            editModels[i] = CacheImageModel(original = null,
                bitmap = null,
                filter = null,
                adjust = HashMap(),
                blend = null,
                cutoutEffect = null)
        }

        return ChangeFrameData(
            bitmaps = collectPreviews(viewModel),
            listAdjustPos = cacheMask
        )

    }

    /**
     * Counts the slots whose working bitmap is set, giving a value from 0 to 15.
     */
    override fun countEdited(): Int {
        var ret = 0
        editModels.forEach {
            if (it.bitmap != null) ret++
        }
        return ret
    }

    override fun clearAll() {
        // Resets every slot, but cutoutEffect is left as it was.
        editModels.forEach {
            it.original = null
            it.bitmap = null
            it.filter = null
            it.adjust = HashMap()
            it.blend = null
        }
    }

    /**
     * Unlike clearAll, this keeps original, so getOriginalImageAt still returns it after
     * the slot is cleared.
     */
    override fun clearModel(index: Int) {
        val model = editModels[index]
        model.bitmap = null
        model.filter = null
        model.adjust = HashMap()
        model.blend = null
    }

    override fun swapModels(i: Int, j: Int) {
        Collections.swap(editModels, i, j)
    }

    override fun updateCache(cacheImageModel: CacheImageModel, editorType: EffectType, isTickAll: Boolean, index: Int) {
        // The blend is copied once, before the loop, so every slot in tick-all mode builds its own
        // BlendItem from the same snapshot.
        val saveBlend = cacheImageModel.blend?.copy(
            blendName = cacheImageModel.blend?.blendName
        )
        Log.d("TUAN", "onBlendSelected temp: ${cacheImageModel.blend?.blendName}")
        when {
            // Tick-all mode skips empty slots. Only the BLEND, FILTER, ADJUST, DEFAULTFILTER and
            // DEFAULTBLEND types act here; any other type, BITMAP included, leaves the slots as
            // they are.
            isTickAll -> {
                editModels.forEachIndexed { index, _ ->
                    val e = editModels[index]
                    if (e.bitmap != null) {
                        when (editorType) {
                            EffectType.BLEND -> {
                                e.apply {
                                    filter = null
                                    // A slot holds either a blend or a filter, so setting one
                                    // clears the other.
                                    blend = BlendItem(
                                        blendName = saveBlend?.blendName,
                                        blendRes = saveBlend?.blendRes,
                                        progress = saveBlend?.progress ?: 0,
                                        blendType = saveBlend?.blendType ?: BlendType.BLEND
                                    )
                                }
                            }
                            EffectType.FILTER -> {
                                // A new copy is made for each slot, so the slots do not share one
                                // filter object.
                                val copy = cacheImageModel.filter?.copy()
                                e.apply {
                                    filter = copy
                                    blend = null
                                }
                            }
                            EffectType.ADJUST -> {
                                // Each slot gets its own map, but the AdjustParams values in it
                                // are shared with cacheImageModel.
                                val concurrent = cacheImageModel.adjust.toMutableMap() as HashMap<FilterType, AdjustParams>
                                e.apply {
                                    adjust = concurrent
                                }
                            }
                            EffectType.DEFAULTFILTER -> {
                                e.apply {
                                    filter = null
                                }
                            }
                            EffectType.DEFAULTBLEND -> {
                                e.apply {
                                    blend = null
                                }

                            }
                            else -> {
                            }
                        }
                    }

                }
            }
            !isTickAll -> {

                // Single-slot mode changes the slot at index even if that slot is empty.
                val e = editModels[index]

                when (editorType) {
                    EffectType.BLEND -> {
                        e.apply {
                            blend =  BlendItem(
                                blendName = cacheImageModel.blend?.blendName,
                                blendRes = cacheImageModel.blend?.blendRes,
                                progress = cacheImageModel.blend?.progress ?: 0,
                                blendType = cacheImageModel.blend?.blendType ?: BlendType.BLEND
                            )
                            filter = null
                        }
                    }
                    EffectType.FILTER -> {
                        val copy = cacheImageModel.filter?.copy()
                        e.apply {
                            filter = copy
                            blend = null
                        }
                    }
                    EffectType.ADJUST -> {
                        val concurrent = cacheImageModel.adjust.toMutableMap() as HashMap<FilterType, AdjustParams>
                        e.apply {
                            adjust = concurrent
                        }
                    }
                    EffectType.DEFAULTFILTER -> {
                        e.apply {
                            filter = null
                        }
                  }
                    EffectType.DEFAULTBLEND -> {
                        e.apply {
                            blend = null
                        }
                    }
                    // Swapping in a new bitmap drops all edit settings but keeps original.
                    EffectType.BITMAP -> {
                        e.apply {
                            bitmap = cacheImageModel.bitmap
                            filter = null
                            adjust = HashMap()
                            blend = null
                        }
                    }
                }
            }
        }

        Log.d("TUAN", "doSaveCacheFromTemp: ")

    }

    override fun setBitmapAt(
        bitmap: Bitmap,
        index: Int,
        screenType: ScreenType
    ) {
        // In FREESTYLE mode the passed bitmap becomes the original, and the working bitmap is a
        // separate copy, so edits to the copy leave the original as it was. In other modes only
        // the working bitmap is set, and any earlier original stays.
        val originalBitmap = when (screenType) {
            ScreenType.FREESTYLE -> {
                editModels[index].original = bitmap
                bitmap.copy(bitmap.config, bitmap.isMutable)
            }
            else -> bitmap
        }

        editModels[index].bitmap = originalBitmap
    }

    override fun getOriginalImageAt(
        index: Int
    ): Bitmap? {
        return editModels[index].original

    }

    override fun getBitmapAt(
        index: Int
    ): Bitmap? {
        return editModels[index].bitmap
    }

    override fun getModelAt(isActive: Boolean, index: Int): CacheImageModel {
       // Both branches return the live slot object, so a caller that mutates the result changes
       // the store directly.
       return when(isActive) {
            true -> editModels[index]
            else -> editModels[index]
        }
    }

    override fun renderEdit(
        editModel: CacheImageModel,
        bitmaps: Bitmap?
    ): Bitmap? {
        return applyModel(editModel, bitmaps)
    }

    override fun replaceBitmap(
        bitmap: Bitmap,
        index: Int,
        screenType: ScreenType
    ): Bitmap? {

        // Unlike the BITMAP branch of updateCache, this leaves filter, adjust, blend and original
        // unchanged and returns the same bitmap instance.
        editModels[index].bitmap = bitmap

        return bitmap
    }

    override fun applyModel(cacheImageModel: CacheImageModel, base: Bitmap?): Bitmap? {
        // Empty slots (null base) render to null instead of failing. A new GPUImage is
        // created for every call.
        if (base == null) return null
        val renderer = GPUImage(context)
        renderer.deleteImage()
        // The model's filter, adjust and blend settings are combined into one filter, which must
        // be merged before it is handed to the renderer.
        val filter = filterManager.buildFilters(cacheImageModel)
        filter.updateMergedFilters()
        renderer.setFilter(filter)
        return renderer.getBitmapWithFilterApplied(base)
    }

    /**
     * Renders every slot in slot order and returns fifteen entries, with null for empty slots.
     */
    fun collectPreviews(viewModel: PhotoEditViewModel): MutableList<Bitmap?> {
        val list = mutableListOf<Bitmap?>()

        editModels.forEach {
            list.add(applyModel(it, it.bitmap))
        }

        return list
    }

    override fun transformBitmap(source: Bitmap, tranformType: TransformType): Bitmap {

        return when (tranformType) {
            // Mirrors left to right around the centre. For a bitmap 100 pixels wide the pivot is x
            // = 50, so a pixel at x = 10 moves to x = 90.
            TransformType.HORIZON -> {
                val matrix = Matrix()
                matrix.postScale(
                    -1f,
                    1f,
                    source.width / 2f,
                    source.height / 2f
                )
                // Creates a new bitmap; the source is not changed.
                return Bitmap.createBitmap(
                    source,
                    0,
                    0,
                    source.width,
                    source.height,
                    matrix,
                    true
                )
            }
            // Mirrors top to bottom around the horizontal centre line.
            TransformType.VERTICAL -> {
                val matrix = Matrix()
                matrix.postScale(
                    1f,
                    -1f,
                    source.width / 2f,
                    source.height / 2f
                )
                return Bitmap.createBitmap(
                    source,
                    0,
                    0,
                    source.width,
                    source.height,
                    matrix,
                    true
                )
            }
            else -> {source}
        }

    }

    override fun applyFilter(filterItem: FilterItem, sourceBitmap: Bitmap?): Bitmap? {

        if (sourceBitmap == null) return null

        // filterItem.pos is used as an index into FilterRegistry.filters, so it must lie inside
        // that list's range.
        val filter = FilterTools.createFilter(context, FilterRegistry.filters[filterItem.pos], filterItem.pos)
        val renderer = GPUImage(context)
        // The strength from progress is applied only when a filter was created.
        filter?.let { it ->
            FilterTools.FilterAdjuster(it).adjust(filterItem.progress)
        }
        renderer.setFilter(filter)
        return renderer.getBitmapWithFilterApplied(sourceBitmap)
    }

    override fun applyEdit(editModel: CacheImageModel, base: Bitmap?): Bitmap? {
        return applyModel(editModel, base)
    }

}
