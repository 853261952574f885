/*
 * Data class caching an image's original and current bitmaps, its filter, blend and cutout effect,
 * and an adjust map keyed by FilterType with one AdjustParams per key.
 */
package com.obvador.familyphoto.data.model.`object`.model

import android.graphics.Bitmap
import com.obvador.familyphoto.data.model.AdjustParams
import com.library.photo.frame.filter.BlendItem
import com.library.photo.frame.filter.FilterItem
import java.util.HashMap

data class CacheImageModel (
    var original: Bitmap?,
    var bitmap: Bitmap?,
    var filter: FilterItem?,
    var blend: BlendItem?,
    var cutoutEffect: BlendItem?,
    var adjust: HashMap<FilterType, AdjustParams>
)
