/*
 * Checks CollageLayoutBuilder.buildLayout. It must return one placement per photo, and for three
 * photos each placement's x translation must sit near the horizontally centred position. The same
 * builder serves every call, so nothing kept from the seven-photo layout may shift the three-photo
 * one.
 */
package com.obvador.familyphoto.ui.customview.template

import android.app.Application
import android.graphics.Matrix
import org.robolectric.RuntimeEnvironment
import app.bitmap.util.BitmapUtils
import com.obvador.familyphoto.ui.customview.template.cache.CollageLayoutBuilder
import com.obvador.familyphoto.utils.DisplayUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CollageLayoutBuilderTest {
    private val context: Application get() = RuntimeEnvironment.getApplication()

    /**
     * Reads the x translation out of the matrix's nine values.
     */
    private fun x(m: Matrix) = FloatArray(9).also { m.getValues(it) }[Matrix.MTRANS_X]

    @Test fun layoutPlacesOnePhotoEachAndForgetsTheLastRowOfAnEarlierLayout() {
        val builder = CollageLayoutBuilder(context)
        assertEquals(1, builder.buildLayout(1, 1000f, 1500f).size)
        assertEquals(7, builder.buildLayout(7, 1000f, 1500f).size)

        // Three photos are one per row, each centred in the width with a jitter of width/3/10.
        val three = builder.buildLayout(3, 1000f, 1500f)
        assertEquals(3, three.size)
        val size = BitmapUtils.getSizeForRatio(DisplayUtils.getScreenWidth(context), 3)
        val centre = (1000f - size) / 2
        // The allowed 34 comes from width/3/10 with a width of 1000, about 33.3, rounded up.
        three.forEach { assertTrue(Math.abs(x(it.matrixTranslate) - centre) <= 34f) }
    }
}
