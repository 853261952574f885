/*
 * A single-method contract from one slot's CacheImageModel to one GPUImageFilterGroup, which
 * combines all of that slot's edits.
 */
package com.obvador.familyphoto.ui.customview.template.cache

import com.obvador.familyphoto.data.model.`object`.model.CacheImageModel
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup

/** Turns a slot's edits into the GPUImage filter chain that renders them. */
interface FilterManager {
    fun buildFilters(cacheImageModel: CacheImageModel): GPUImageFilterGroup
}
