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
import com.library.photo.frame.filter.FilterManager2
import com.library.photo.frame.filter.LookupTableFilter
import com.library.photo.frame.filter.FilterRegistry
import jp.co.cyberagent.android.gpuimage.e.a
import jp.co.cyberagent.android.gpuimage.e.b
import jp.co.cyberagent.android.gpuimage.e.d
import jp.co.cyberagent.android.gpuimage.e.e_2
import jp.co.cyberagent.android.gpuimage.e.f_2
import jp.co.cyberagent.android.gpuimage.e.h_2
import jp.co.cyberagent.android.gpuimage.e.i_2
import jp.co.cyberagent.android.gpuimage.e.j_2
import jp.co.cyberagent.android.gpuimage.e.k_2
import jp.co.cyberagent.android.gpuimage.e.o
import jp.co.cyberagent.android.gpuimage.e.p
import jp.co.cyberagent.android.gpuimage.e.q
import jp.co.cyberagent.android.gpuimage.e.r
import jp.co.cyberagent.android.gpuimage.e.t
import jp.co.cyberagent.android.gpuimage.e.u
import jp.co.cyberagent.android.gpuimage.e.x
import jp.co.cyberagent.android.gpuimage.e.y

class CacheFilterBuilder(private val context: Context) : FilterManager {
    val colorTints = FrameAssets.loadColorTints()

    /**
     * Draws the source onto a new ARGB_8888 bitmap with the paint alpha (0 to 255), so an alpha of
     * 0 gives a fully transparent copy of the same size.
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
     * Maps a 0..100 percentage onto min..max without clamping. For example, i = 25 with -0.3..0.3
     * gives -0.15.
     */
    private fun lerp(i: Int, min: Float, max: Float): Float {
        return (max - min) * i / 100f + min
    }

    // Linear below the midpoint, cubic above it; both give 5000 at 50
    private fun curveValue(value: Int): Float {
        // Ends at 4000 for 0, 4500 for 25 and 40000 for 100.
        val x = value / 100f
        return if (x < 0.5f) 4000f + x * 2000f
        else x * (40000f * x * x)
    }

    /**
     * Filters run in list order: blend first, then the preset (or p(1f) when there is none), then
     * the adjustments in map order.
     */
    override fun buildFilters(cacheImageModel: CacheImageModel): f_2 {
        val rawFilter = arrayListOf<e_2>()

        cacheImageModel.blend?.let {
            createBlendFilter(o::class.java, it)?.let { filter ->
                rawFilter.add(filter)
            }
        }

        if (cacheImageModel.filter == null) {
            rawFilter.add(p(1f))
        } else {
            cacheImageModel.filter?.let { filterItem ->
                val type = FilterRegistry.filters[filterItem.pos]
                val filter = FilterManager2.createFilter(context, type, filterItem.pos).apply {
                    if (this is LookupTableFilter) {
                        this.w(
                            BitmapFactory.decodeResource(
                                context.resources,
                                FilterManager2.getThumbResIds()[filterItem.pos]
                            )
                        )
                        // Progress 0..100 becomes an intensity of 0..1.
                        this.y(filterItem.progress / 100f)
                    }
                }

                filter?.let { rawFilter.add(it) }
            }
        }

        cacheImageModel.adjust?.forEach {
            // A missing amount counts as 0, and a missing colour uses the first tint.
            val progress = it.value.amount ?: 0
            val value = 1f - progress / 100f
            val tint = colorTints[it.value.rgbColor ?: 0].toColorInt().blendColor(value)

            val filter = when (it.key) {
                FilterType.BRIGHTEN -> a().apply {
                    u(lerp(progress, -0.3f, 0.3f))
                }

                // Contrast and vignette add their filters themselves
                FilterType.CONTRAST -> {
                    d()
                    // Progress 75 gives 1.5, 40 gives 1.0 and 0 gives 0.2.
                    if (progress > 50) {
                        rawFilter.add(d(progress / 50f))
                    } else rawFilter.add(d(1f - (40 - progress) / 50f))
                    // Returns null so the shared add below doesn't add the filter a second time.
                    null
                }

                FilterType.WARM -> y().apply {
                    u(curveValue(progress))
                }

                FilterType.SATURATION -> r().apply {
                    u(lerp(progress, 0f, 2f))
                }

                FilterType.FADE -> i_2().apply {
                    u(lerp(progress, 0f, -0.3f))
                    v(lerp(progress, 0f, -0.3f))
                }

                FilterType.HIGHLIGHT -> j_2().apply {
                    u(lerp(progress, 1f, 0f))
                }

                FilterType.SHADOW -> j_2().apply {
                    v(lerp(progress, 0f, 1f))
                }

                FilterType.TINTHL -> q().apply {
                    // When tint is null, none of the three setters is called. Otherwise channels
                    // 0, 1 and 2 are scaled to 0..1.
                    tint?.let {
                        w(it[0] / 255f)
                        v(it[1] / 255f)
                        u(it[2] / 255f)
                    }
                }

                FilterType.TINTSD -> b().apply {
                    x(tint)
                    v(
                        floatArrayOf(
                            lerp(progress, 0f, 1f),
                            lerp(progress / 2, 0f, 1f),
                            lerp(progress / 3, 0f, 1f)
                        )
                    )
                }

                FilterType.HUE -> k_2().apply {
                    u(lerp(progress, 0f, 360f))
                }

                FilterType.VIGNETTE -> {
                    x(PointF().apply {
                        x = 0.5f
                        y = 0.5f
                    }, floatArrayOf(0f, 0f, 0f), 0.3f, 1f).apply {
                        // The value drops from 1 at progress 0 to 0 at progress 100.
                        x(lerp(progress, 1f, 0f))
                        rawFilter.add(this)
                    }
                    null
                }

                FilterType.SHARPEN -> t().apply {
                    u(lerp(progress, 0f, 4f))
                }

                FilterType.GRAIN -> h_2().apply {
                    C(lerp(progress, 0f, 1f))
                }

                else -> null
            }

            filter?.let { f -> rawFilter.add(f) }
        }

        return f_2(rawFilter)
    }

    /**
     * Needs a public no-arg constructor. Any exception, including a failed cast, is printed and
     * yields null, and buildFilters then skips the blend.
     */
    fun createBlendFilter(filterClass: Class<out u>, overlayItem: BlendItem): e_2? {
        return try {
            val instance = filterClass.newInstance()
            val blendFilterCustom = instance as u

            // Blend name "0" forces alpha 0, so the overlay is fully transparent.
            if (overlayItem.blendName == "0") {
                instance.apply {
                    blendFilterCustom.w(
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
                    // The overlay alpha is progress × 1.5, so progress 100 gives 150.
                    blendFilterCustom.w(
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
