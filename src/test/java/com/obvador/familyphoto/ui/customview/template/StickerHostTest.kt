/*
 * Tests StickerHost.createImageSticker through a minimal host whose template view is a plain
 * FrameLayout and which has no sticker or style view. The new sticker lands in that container.
 * Taps go straight to its onTouchEvent as a down, followed by an up only when the down was
 * handled.
 */
package com.obvador.familyphoto.ui.customview.template

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.FrameLayout
import org.robolectric.RuntimeEnvironment
import com.obvador.familyphoto.data.model.TextItem
import com.obvador.familyphoto.data.model.`object`.model.MatrixModel
import com.obvador.familyphoto.ui.customview.StickerViewEdit
import com.obvador.familyphoto.ui.customview.template.stickerhost.StickerHost
import com.obvador.familyphoto.ui.screen.frame.listener.view.TextEditListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StickerHostTest {
    private val context: Application get() = RuntimeEnvironment.getApplication()
    private val container by lazy { FrameLayout(context) }
    /**
     * Only templateView is set; with the sticker and style views null, the sticker is added to
     * templateView, as the child count shows.
     */
    private val host = object : StickerHost {
        override val templateView: FrameLayout get() = container
        override val stickerView: FrameLayout? = null
        override val styleView: FrameLayout? = null
    }
    /**
     * A listener that ignores every text callback.
     */
    private val noText = object : TextEditListener {
        override fun onNewText() {}
        override fun onTextAdded(textItem: TextItem) {}
        override fun onEditText(textItem: TextItem) {}
    }

    private fun tap(view: StickerViewEdit, x: Float, y: Float): Boolean {
        val t = SystemClock.uptimeMillis()
        val down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0)
        val handled = view.onTouchEvent(down)
        if (handled) view.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0))
        return handled
    }

    @Test fun tappingAPhotoSelectsItAndItsDeleteHandleDeletesIt() {
        val selected = mutableListOf<Int>()
        val deleted = mutableListOf<Int>()
        // The sticker's top left sits at (100, 100); at 200 by 200 pixels it covers 100 to 300 on
        // both axes.
        val at = Matrix().apply { postTranslate(100f, 100f) }
        // Slot index 4 is the value both callbacks report back.
        val sticker = host.createImageSticker(
            context, Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888), 4,
            { i, _ -> selected += i }, { i, _ -> deleted += i },
            MatrixModel(at, Matrix(), Matrix(), 200), noText
        )!!
        assertEquals(1, container.childCount)

        assertFalse(tap(sticker, 10f, 10f))      // outside the photo: left to the views below
        tap(sticker, 200f, 200f)
        assertEquals(listOf(4), selected)

        sticker.setInEdit(true)
        // In edit mode the handles respond, so a tap on the top-left corner hits the delete handle
        // instead of selecting.
        tap(sticker, 100f, 100f)                 // the delete handle on the top left corner
        assertEquals(listOf(4), deleted)
    }
}
