/*
 * Turns a CacheImageModel into one GPUImageFilterGroup whose filters run in list order.
 * buildFilters appends an optional overlay blend made by createBlendFilter, then a preset from
 * FilterRegistry and FilterTools, then one filter per adjustment entry. Each adjustment's 0–100
 * progress is mapped onto a GPUImage parameter through lerp or curveValue. Tint colours come from
 * the FrameAssets palette, which is read once per builder.
 */
package com.obvador.familyphoto.ui.customview.template.cache

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import com.obvador.familyphoto.data.model.`object`.model.CacheImageModel
import com.obvador.familyphoto.data.model.`object`.model.FilterType
import com.obvador.familyphoto.utils.blendColor
import com.obvador.familyphoto.utils.frameassets.FrameAssets
import com.obvador.familyphoto.utils.toColorInt
import com.library.photo.frame.filter.BlendItem
import com.library.photo.frame.filter.FilterTools
import com.library.photo.frame.filter.FilterManager.FilterRegistry
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBalanceFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHazeFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageNormalBlendFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOpacityFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter

class CacheFilterBuilder(private val context: Context) : FilterManager {
    val colorTints = FrameAssets.getColorPalette()

    /**
     * Returns a new ARGB_8888 copy of target drawn through a Paint with the given alpha, leaving
     * target unchanged. Alpha 0 yields a fully transparent bitmap and 150 yields one at about 59%
     * opacity.
     */
    private fun applyAlpha(target: Bitmap, alpha: Int): Bitmap {
        val output = Bitmap.createBitmap(
            target.width,
            target.height,
            Bitmap.Config.ARGB_8888
        )

        val canvas = Canvas(output)
        canvas.drawARGB(0, 0, 0, 0)

        val paint = Paint().apply {
            this.alpha = alpha
        }

        canvas.drawBitmap(target, 0f, 0f, paint)
        return output
    }

    /**
     * Maps a 0–100 progress onto min..max. For example, lerp(50, -0.3f, 0.3f) = 0.6 * 50 / 100 -
     * 0.3 = 0. A min above max gives a falling curve.
     */
    private fun lerp(i: Int, min: Float, max: Float): Float {
        return (max - min) * i / 100f + min
    }

    // Linear below the midpoint, cubic above it; both give 5000 at 50
    private fun curveValue(value: Int): Float {
        // Progress 0 gives 4000 and 40 gives 4000 + 0.4 * 2000 = 4800. Progress 100 gives 1 *
        // 40000 * 1 = 40000 on the cubic side.
        val x = value / 100f
        return if (x < 0.5f) 4000f + x * 2000f
        else x * (40000f * x * x)
    }

    /**
     * Filters run in list order: blend first, then the preset (or GPUImageOpacityFilter(1f) when there is none), then
     * the adjustments in map order.
     */
    override fun buildFilters(cacheImageModel: CacheImageModel): GPUImageFilterGroup {
        val rawFilter = arrayListOf<GPUImageFilter>()

        cacheImageModel.blend?.let {
            // A blend that fails to build comes back null and is left out, so the rest of the
            // chain still runs.
            createBlendFilter(GPUImageNormalBlendFilter::class.java, it)?.let { filter ->
                rawFilter.add(filter)
            }
        }

        if (cacheImageModel.filter == null) {
            // With no preset, an opacity filter at 1 passes the image through unchanged.
            rawFilter.add(GPUImageOpacityFilter(1f))
        } else {
            cacheImageModel.filter?.let { filterItem ->
                val type = FilterRegistry.filters[filterItem.pos]
                val filter = FilterTools.createFilter(context, type, filterItem.pos).apply {
                    if (this is GPUImageLookupFilter) {
                        this.setBitmap(
                            BitmapFactory.decodeResource(
                                context.resources,
                                FilterTools.thumbResIds[filterItem.pos - 1]
                            )
                        )
                        this.setIntensity(filterItem.progress / 100f)
                    }
                }

                filter?.let { rawFilter.add(it) }
            }
        }

        cacheImageModel.adjust?.forEach {
            // A missing amount counts as 0, which puts each parameter at the min end of its lerp
            // range.
            val progress = it.value.amount ?: 0
            val value = 1f - progress / 100f
            // value falls from 1 at progress 0 to 0 at 100 (25 gives 0.75) and is passed to
            // blendColor with the palette colour. A missing rgbColor picks palette index 0, and
            // the nullable result is checked by TINTHL and passed on as is by TINTSD.
            val tint = colorTints[it.value.rgbColor ?: 0].toColorInt().blendColor(value)

            // Each branch yields a filter to append after the when, or null when nothing is
            // appended there.
            val filter = when (it.key) {
                FilterType.BRIGHTEN -> GPUImageBrightnessFilter().apply {
                    // Progress 0, 50 and 100 give brightness -0.3, 0 and 0.3.
                    setBrightness(lerp(progress, -0.3f, 0.3f))
                }

                // Contrast and vignette add their filters themselves
                FilterType.CONTRAST -> {
                    GPUImageContrastFilter()
                    // Progress 75 gives 1.5, 50 gives 1.0 and 0 gives 0.
                    if (progress > 50) {
                        rawFilter.add(GPUImageContrastFilter(progress / 50f))
                    } else rawFilter.add(GPUImageContrastFilter(1f - (50 - progress) / 50f))
                    // Returning null keeps the contrast filter from being added a second time at
                    // the end of the loop.
                    null
                }

                FilterType.WARM -> GPUImageWhiteBalanceFilter().apply {
                    setTemperature(curveValue(progress))
                }

                FilterType.SATURATION -> GPUImageSaturationFilter().apply {
                    setSaturation(lerp(progress, 0f, 2f))
                }

                FilterType.FADE -> GPUImageHazeFilter().apply {
                    setDistance(lerp(progress, 0f, -0.3f))
                    setSlope(lerp(progress, 0f, -0.3f))
                }

                FilterType.HIGHLIGHT -> GPUImageHighlightShadowFilter().apply {
                    // The range is reversed: progress 0 sets highlights to 1 and 100 sets them to
                    // 0.
                    setHighlights(lerp(progress, 1f, 0f))
                }

                FilterType.SHADOW -> GPUImageHighlightShadowFilter().apply {
                    setShadows(lerp(progress, 0f, 1f))
                }

                FilterType.TINTHL -> GPUImageRGBFilter().apply {
                    // Tint components in 0–255 become channel multipliers in 0–1, so a component
                    // of 128 gives about 0.5. A null tint leaves the filter's defaults.
                    tint?.let {
                        setRed(it[0] / 255f)
                        setGreen(it[1] / 255f)
                        setBlue(it[2] / 255f)
                    }
                }

                FilterType.TINTSD -> GPUImageColorBalanceFilter().apply {
                    // Shadows take the tint as is. Midtones use integer-divided progress, so 90
                    // gives 0.9, 0.45 and 0.3 for red, green and blue.
                    setShowdows(tint)
                    setMidtones(
                        floatArrayOf(
                            lerp(progress, 0f, 1f),
                            lerp(progress / 2, 0f, 1f),
                            lerp(progress / 3, 0f, 1f)
                        )
                    )
                }

                FilterType.HUE -> GPUImageHueFilter().apply {
                    setHue(lerp(progress, 0f, 360f))
                }

                FilterType.VIGNETTE -> {
                    // This is a centred black vignette. The start passed to the constructor is
                    // replaced right after by one falling from 1 at progress 0 to 0 at 100, while
                    // the end stays 1.
                    GPUImageVignetteFilter(PointF().apply {
                        x = 0.5f
                        y = 0.5f
                    }, floatArrayOf(0f, 0f, 0f), 0.3f, 1f).apply {
                        setVignetteStart(lerp(progress, 1f, 0f))
                        // The filter is added inside apply, which is why this branch yields null.
                        rawFilter.add(this)
                    }
                    null
                }

                FilterType.SHARPEN -> GPUImageSharpenFilter().apply {
                    setSharpness(lerp(progress, 0f, 4f))
                }

                FilterType.GRAIN -> GPUImageGaussianBlurFilter().apply {
                    setBlurSize(lerp(progress, 0f, 1f))
                }

                else -> null
            }

            filter?.let { f -> rawFilter.add(f) }
        }

        return GPUImageFilterGroup(rawFilter)
    }

    /**
     * Creates the overlay blend by reflection, so filterClass needs a no-argument constructor. The
     * overlay resource is loaded as the filter's second input. Any exception is printed and turned
     * into null, which buildFilters skips.
     */
    fun createBlendFilter(filterClass: Class<out GPUImageTwoInputFilter>, overlayItem: BlendItem): GPUImageFilter? {
        return try {
            val instance = filterClass.newInstance()
            val blendFilterCustom = instance as GPUImageTwoInputFilter

            // blendName "0" gets an overlay at alpha 0, which is fully transparent. Other names
            // use progress * 1.5, so progress 100 gives alpha 150 out of 255.
            if (overlayItem.blendName == "0") {
                instance.apply {
                    blendFilterCustom.setBitmap(
                        applyAlpha(
                            BitmapFactory.decodeResource(
                                context.resources,
                                overlayItem.blendRes ?: 0
                            ), 0
                        )
                    )
                }
            } else {
                instance.apply {
                    blendFilterCustom.setBitmap(
                        applyAlpha(
                            BitmapFactory.decodeResource(
                                context.resources,
                                overlayItem.blendRes ?: 0
                            ), (overlayItem.progress * 1.5).toInt()
                        )
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
