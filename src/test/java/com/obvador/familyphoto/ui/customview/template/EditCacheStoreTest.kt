/*
 * Exercises EditCacheStore, which holds a bitmap and an edit model per slot index and renders
 * through CacheFilterBuilder. The photo is 4 by 2, blue with one red pixel at (0, 0), so a
 * horizontal flip shows in where the red lands. JUnit makes a new test instance per test, so the
 * lazy store is fresh each time.
 */
package com.obvador.familyphoto.ui.customview.template

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import org.robolectric.RuntimeEnvironment
import com.obvador.familyphoto.data.model.AdjustParams
import com.obvador.familyphoto.data.model.`object`.model.FilterType
import com.obvador.familyphoto.gl.ShadowGPUImage
import com.obvador.familyphoto.ui.customview.template.cache.CacheFilterBuilder
import com.obvador.familyphoto.ui.customview.template.cache.EditCacheStore
import com.obvador.familyphoto.ui.screen.multiselector.ScreenType
import com.library.photo.frame.customview.imagezoom.TransformType
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditCacheStoreTest {
    private val context: Application get() = RuntimeEnvironment.getApplication()
    private val store by lazy { EditCacheStore(context, CacheFilterBuilder(context)) }

    private fun photo() = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).apply {
        eraseColor(Color.BLUE)
        setPixel(0, 0, Color.RED)
    }

    @Test fun freestyleSlotKeepsItsOriginalAndClearingEmptiesTheSlot() {
        val source = photo()
        store.setBitmapAt(source, 0, ScreenType.FREESTYLE)
        store.setBitmapAt(photo(), 1, ScreenType.FRAME)
        assertEquals(2, store.countEdited())
        assertSame(source, store.getOriginalImageAt(0))
        // A freestyle slot keeps the given bitmap as its original, while getBitmapAt returns a
        // different object.
        assertNotSame(source, store.getBitmapAt(0))

        // Clearing slot 1 removes its bitmap and drops the edited count from 2 to 1.
        store.clearModel(1)
        assertNull(store.getBitmapAt(1))
        assertEquals(1, store.countEdited())
    }

    @Test fun flipMirrorsThePhotoAndRenderingAppliesTheSlotEdits() {
        store.setBitmapAt(photo(), 0, ScreenType.FREESTYLE)
        // HORIZON mirrors left to right: in a width of 4, the red pixel moves from x 0 to x 3.
        val flipped = store.transformBitmap(store.getBitmapAt(0)!!, TransformType.HORIZON)
        assertEquals(Color.RED, flipped.getPixel(3, 0))
        assertEquals(Color.BLUE, flipped.getPixel(0, 0))

        val model = store.getModelAt(false, 0)
        // A contrast edit of 75 with segment 0 goes straight into the slot model's adjust map.
        model.adjust[FilterType.CONTRAST] = AdjustParams(75, 0)
        val rendered = store.applyModel(model, flipped)
        // The JVM stand-in hands the bitmap back; the chain the editor built is kept.
        assertSame(flipped, rendered)
        // ShadowGPUImage records the last filter it was given; that filter must be a group holding
        // a contrast filter taken from the model's adjust entry.
        val group = ShadowGPUImage.lastFilter as GPUImageFilterGroup
        assertTrue(group.filters.any { it is GPUImageContrastFilter })
    }
}
