/*
 * Builds parallel name and type lists of available filters. loadFilters creates a fresh registry,
 * adds a "normal" entry and one lookup-table entry per asset under "lookup". addPhotoMixFilters
 * then appends a fixed photo-mix set. Before loadFilters runs, registry is null and
 * addPhotoMixFilters does nothing. The lists live in the registry's companion, so they are shared
 * by all instances.
 */
package com.library.photo.frame.filter

import android.app.Activity
import java.io.IOException

object FilterManager {

    private var registry: FilterRegistry? = null
    @Throws(IOException::class)
    fun loadFilters(activity: Activity) {
        registry = FilterRegistry()
        registry?.addFilter("normal", FilterType.NORMAL)

        // list may return null; then only the normal filter is registered.
        val lookupAssets: Array<String>? = activity.assets.list("lookup")
        if (lookupAssets != null) {
            for (asset in lookupAssets) {

                // For example, "warm.jpg" becomes "IS_warm"; a name without ".jpg" is kept whole
                // with the prefix.
                val filterName = "IS_" + asset.substringBefore(".jpg")
                registry?.addFilter(filterName, FilterType.LOOKUP_TABLE)
            }
        }
    }

    fun addPhotoMixFilters(){
        registry?.addPhotoMixFilter("NONE", FilterType.NORMAL)
        registry?.addPhotoMixFilter("Contrast", FilterType.CONTRAST)
        registry?.addPhotoMixFilter("Invert", FilterType.LUMINANCE)
        registry?.addPhotoMixFilter("Hue", FilterType.HUE)
        registry?.addPhotoMixFilter("Gamma", FilterType.GAMMA)
        registry?.addPhotoMixFilter("Sepia", FilterType.SEPIA)
    }

    class FilterRegistry {
        companion object Companion{
            /**
             * Entries at the same index describe one filter, so name and type lists are always
             * appended together.
             */
            lateinit var names: MutableList<String>
            lateinit var filters: MutableList<FilterType>
            lateinit var namesPhotoMix: MutableList<String>
            lateinit var filtersPhotoMix: MutableList<FilterType>

        }
        /**
         * Each new registry replaces the shared lists, dropping all earlier entries.
         */
        init {
            names  = ArrayList()
            namesPhotoMix  = ArrayList()
            filters = ArrayList()
            filtersPhotoMix = ArrayList()
        }

        fun addFilter(name: String, filter: FilterType) {
            names.add(name)
            filters.add(filter)
        }

        fun addPhotoMixFilter(name: String, filter: FilterType) {
            namesPhotoMix.add(name)
            filtersPhotoMix.add(filter)
        }
    }
}
