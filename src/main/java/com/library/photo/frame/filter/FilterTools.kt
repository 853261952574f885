/*
 * Keeps parallel index-aligned lists of filter names, icon names and lookup-table drawables, and
 * turns them into FilterItem entries and GPUImage filters. buildFilterItems makes one lookup-table
 * item per drawable. createFilter builds a fresh filter for a FilterType, decoding one of those
 * drawables as the lookup bitmap. FilterAdjuster wraps a created filter and maps a 0 to 100
 * percentage onto that filter's single parameter.
 */
package com.library.photo.frame.filter

import android.content.Context
import android.graphics.BitmapFactory
import android.util.Log
import app.bitmap.R
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLuminanceFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLuminanceThresholdFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter

object FilterTools {


    /**
     * Read by index in buildFilterItems and assigned in the init block. It must hold at least as
     * many entries as thumbResIds.
     */
    val filterNames: ArrayList<String>

    /**
     * Each drawable is decoded as the lookup bitmap in createFilter, and the count of entries sets
     * how many items buildFilterItems builds.
     */
    val thumbResIds = arrayListOf<Int>(
        R.drawable.inshot_1, R.drawable.inshot_2, R.drawable.inshot_3, R.drawable.inshot_4,
        R.drawable.inshot_5, R.drawable.inshot_6, R.drawable.inshot_7, R.drawable.inshot_8,
        R.drawable.inshot_9, R.drawable.inshot_10, R.drawable.inshot_11, R.drawable.inshot_12,
        R.drawable.inshot_13, R.drawable.inshot_14, R.drawable.inshot_15, R.drawable.inshot_16,
        R.drawable.inshot_17, R.drawable.inshot_18, R.drawable.inshot_19, R.drawable.inshot_20,
        R.drawable.inshot_21
    )

    /**
     * Icon names read with the same index as filterNames, so the two lists must stay aligned.
     */
    val filterIconNames: ArrayList<String>


    class FilterAdjuster(filter: GPUImageFilter) {

        // The adjuster is picked by the filter's runtime class. Any other filter, such as the
        // saturation or luminance filter that createFilter returns, gets null, and adjust then
        // does nothing.
        private val adjuster: Adjuster<out GPUImageFilter>? = when (filter) {
            is GPUImageLookupFilter -> LookupAdjuster(filter)
            is GPUImageSepiaToneFilter -> SepiaAdjuster(filter)
            is GPUImageContrastFilter -> ContrastAdjuster(filter)
            is GPUImageHueFilter -> HueAdjuster(filter)
            is GPUImageLuminanceThresholdFilter -> ScaleAdjuster(filter)
            is GPUImageGammaFilter -> GammaAdjuster(filter)
            else -> null
        }

        fun adjust(percentage: Int) {
            adjuster?.adjust(percentage)
        }


        private abstract inner class Adjuster<T : GPUImageFilter>(private val filter: T) {
            abstract fun adjust(percentage: Int)

            protected fun getFilter(): T {
                return filter
            }

            /**
             * Maps 0 to start and 100 to end linearly, with no clamping. Contrast at 50 gives 0.2
             * + 1.8 * 50 / 100 = 1.1, and 150 would give 2.9.
             */
            protected fun interpolate(percentage: Int, start: Float, end: Float): Float {
                return start + (end - start) * percentage / 100.0f
            }
        }

        private inner class LookupAdjuster(filter: GPUImageLookupFilter) :
            Adjuster<GPUImageLookupFilter>(filter) {
            override fun adjust(percentage: Int) {
                getFilter().setIntensity(interpolate(percentage, 0.0f, 1.0f))
            }
        }


        private inner class SepiaAdjuster(filter: GPUImageSepiaToneFilter) : Adjuster<GPUImageSepiaToneFilter>(filter) {
            override fun adjust(percentage: Int) {
                // Intensity spans 0 to 2, so 50 percent gives 1.0.
                getFilter().setIntensity(interpolate(percentage, 0.0f, 2.0f))
            }
        }

        private inner class ContrastAdjuster(filter: GPUImageContrastFilter) :
            Adjuster<GPUImageContrastFilter>(filter) {
            override fun adjust(percentage: Int) {
                getFilter().setContrast(interpolate(percentage, 0.2f, 2.0f))
            }
        }

        private inner class GammaAdjuster(filter: GPUImageGammaFilter) :
            Adjuster<GPUImageGammaFilter>(filter) {
            override fun adjust(percentage: Int) {
                // Gamma spans 0.2 to 3.0, so 50 percent gives 1.6.
                getFilter().setGamma(interpolate(percentage, 0.2f, 3.0f))
            }
        }

        private inner class HueAdjuster(filter: GPUImageHueFilter) :
            Adjuster<GPUImageHueFilter>(filter) {
            override fun adjust(percentage: Int) {
                // Hue spans 0 to 300, so 25 percent gives 75.
                getFilter().setHue(interpolate(percentage, 0.0f, 300.0f))
            }
        }

        private inner class ScaleAdjuster(filter: GPUImageLuminanceThresholdFilter) :
            Adjuster<GPUImageLuminanceThresholdFilter>(filter) {
            override fun adjust(percentage: Int) {
                // Threshold spans 0.2 to 0.8, so 50 percent gives 0.5.
                getFilter().setThreshold(interpolate(percentage, 0.2f, 0.8f))
            }
        }

    }

    /**
     * Runs after thumbResIds is set, because property initializers and init blocks run in source
     * order. Both lists stay unassigned until this block finishes.
     */
    init {
        filterNames = arrayListOf(
            "Original",
            "1920",
            "Ancient",
            "Bleached",
            "Bleached Blue",
            "Blues",
            "Blue Shadows",
            "Breeze",
            "Celsius",
            "Chest",
            "Classic",
            "Gysmo",
            "Cool",
            "Creamy",
            "Eighties",
            "Elder",
            "Evening",
            "Fall",
            "Fixie",
            "Lenin",
            "Lomo",
            "Mellow"
        )
        filterIconNames = arrayListOf(
            "ic_filter_original", "ic_filter_1920",
            "ic_filter_ancient", "ic_filter_bleached", "ic_filter_bleached_blue",
            "ic_filter_blues", "ic_filter_blue_shadows", "ic_filter_breeze", "ic_filter_celsius",
            "ic_filter_chest", "ic_filter_classic", "ic_filter_gysmo",
            "ic_filter_cool", "ic_filter_creamy", "ic_filter_eighties", "ic_filter_elder",
            "ic_filter_evening", "ic_filter_fall", "ic_filter_fixie",
            "ic_filter_lenin", "ic_filter_lomo"
        )
    }

    /**
     * Builds one LOOKUP_TABLE item per thumbResIds index, passing the 0-based position and a fixed
     * 100. If filterNames or filterIconNames were shorter than thumbResIds, this would throw
     * IndexOutOfBoundsException.
     */
    fun buildFilterItems(): ArrayList<FilterItem> {
        val filterItems = ArrayList<FilterItem>()
        for (i in thumbResIds.indices) {
            filterItems.add(
                FilterItem(
                    filterNames[i],
                    filterIconNames[i],
                    i,
                    100,
                    FilterType.LOOKUP_TABLE
                )
            )
        }
        return filterItems
    }


    /**
     * Builds a new filter on every call, and only LOOKUP_TABLE uses i. It reads thumbResIds[i -
     * 1], so i must lie in 1 to 21, with i = 1 decoding the first drawable. Any FilterType not
     * listed throws IllegalStateException.
     */
    fun createFilter(context: Context, type: FilterType, i: Int): GPUImageFilter {
        Log.d("FILTER_DEBUG", "createFilterForType: $type index: $i")
        when (type) {
            FilterType.LOOKUP_TABLE -> {
                return GPUImageLookupFilter().apply {
                    this.setBitmap(
                        BitmapFactory.decodeResource(context.resources, thumbResIds[i - 1])

                    )
                }
            }
            FilterType.NORMAL -> return GPUImageSaturationFilter(1.0f)
            FilterType.CONTRAST -> return GPUImageContrastFilter()
            FilterType.GAMMA -> return GPUImageGammaFilter()
            FilterType.HUE -> return GPUImageHueFilter()
            FilterType.LUMINANCE -> return GPUImageLuminanceFilter()
            FilterType.SEPIA -> return GPUImageSepiaToneFilter()
            else -> throw IllegalStateException("No filter of that type!")
        }
    }
}
