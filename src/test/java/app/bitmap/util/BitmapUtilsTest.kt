/*
 * Robolectric checks of two BitmapUtils helpers: cropping a bitmap to the box of its
 * non-transparent pixels, and padding it with a transparent border.
 */
package app.bitmap.util

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BitmapUtilsTest {
    @Test fun cropToContentKeepsEveryContentPixel() {
        val bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)
        // Red fills columns 2 to 5 and rows 3 to 7, so the crop must be 4 wide and 5 high. Its
        // pixel (3, 4) maps back to (5, 7), the bottom-right corner of the content.
        for (x in 2..5) for (y in 3..7) bitmap.setPixel(x, y, Color.RED)
        val cropped = BitmapUtils.cropToContent(bitmap)
        assertEquals(4, cropped.width)
        assertEquals(5, cropped.height)
        assertEquals(Color.RED, cropped.getPixel(3, 4))

        val empty = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        // A bitmap with no content comes back as the same instance.
        assertSame(empty, BitmapUtils.cropToContent(empty))
    }

    @Test fun addBorderIsEvenOnEverySide() {
        val bitmap = Bitmap.createBitmap(10, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        // A border of 3 adds 3 on each side: 10+6 by 8+6 gives 16 by 14. The blue then spans 3..12
        // across and 3..10 down, and the pixels just outside it, (2, 2) and (13, 11), stay
        // transparent.
        val bordered = BitmapUtils.addBorder(bitmap, 3)
        assertEquals(16, bordered.width)
        assertEquals(14, bordered.height)
        assertEquals(Color.TRANSPARENT, bordered.getPixel(2, 2))
        assertEquals(Color.BLUE, bordered.getPixel(3, 3))
        assertEquals(Color.BLUE, bordered.getPixel(12, 10))
        assertEquals(Color.TRANSPARENT, bordered.getPixel(13, 11))
    }
}
