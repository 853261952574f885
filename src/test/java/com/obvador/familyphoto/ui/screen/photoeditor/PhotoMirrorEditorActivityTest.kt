/*
 * Checks the mirror editor end to end under Robolectric with native graphics: a red 60 by 40
 * bitmap goes into MainApplication, the activity runs until its mirror view is laid out, the
 * bottom panel's mirror callback picks a collage item, and Done is tapped. The test then expects a
 * two-part template, a finishing activity with RESULT_OK and a different bitmap object in
 * MainApplication.
 */
package com.obvador.familyphoto.ui.screen.photoeditor

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.obvador.familyphoto.MainApplication
import com.obvador.familyphoto.R
import com.obvador.familyphoto.ui.customview.adjust.MirrorView
import com.obvador.familyphoto.ui.customview.template.TVMirror
import com.obvador.familyphoto.ui.customview.template.TemplateMirrorView
import com.obvador.familyphoto.ui.screen.photoeditor.mirror.PhotoMirrorEditorActivity
import com.obvador.familyphoto.utils.frameassets.EditorMenus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoMirrorEditorActivityTest {
    /**
     * Clears Koin's global context so that a later test does not meet one left behind.
     */
    @After fun tearDown() = stopKoin()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(condition: () -> Boolean) {
        // Runs up to 300 rounds of 50 ms of looper time, checking after each one; the 10 ms real
        // sleep gives time to work that the looper clock does not drive.
        repeat(300) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); if (condition()) return; Thread.sleep(10) }
        assertTrue("condition not met in time", condition())
    }

    @Test fun mirrorLayoutSavedReturnsTheMirroredPhoto() {
        val source = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        MainApplication.instance.bitmap = source
        val activity = Robolectric.buildActivity(PhotoMirrorEditorActivity::class.java, Intent()).setup().get()
        // A width above zero shows that layout has run, so the panel and the mirror view are ready
        // to use.
        waitFor { activity.findViewById<View>(R.id.tv_mirror).width > 0 }
        // The bottom container's first child must be the MirrorView panel, or the cast fails.
        val panel = activity.findViewById<FrameLayout>(R.id.container_bottom).getChildAt(0) as MirrorView

        val leftRight = EditorMenus.getCollageItems()[1]
        panel.mirrorCallback.onMirrorSelected(1, leftRight)
        idle()
        // Two halves side by side: the photo and its flipped copy.
        val halves = activity.findViewById<TVMirror>(R.id.tv_mirror).findViewById<TemplateMirrorView>(R.id.cl_mirror)
        assertEquals(2, halves.listMaskItem.size)

        panel.findViewById<View>(R.id.iv_done).performClick()
        idle()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // Only identity is checked here: the bitmap must be a different object, not one with
        // different pixels.
        assertNotSame(source, MainApplication.instance.bitmap)
    }
}
