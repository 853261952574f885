/*
 * Checks the photo-mix editor under Robolectric with native graphics. With a red bitmap in
 * MainApplication, it taps the gallery button, answers the recorded picker start with the path of
 * a blue PNG and waits for the panel to load it. It then picks a mix filter, sets the amount and
 * taps Done. The blend view must get a drawable and alpha 0.6, and the activity must finish with
 * RESULT_OK and a new bitmap object.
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
import com.obvador.familyphoto.ui.customview.adjust.PhotoMixView
import com.obvador.familyphoto.ui.screen.multiselector.MultiselectorActivity
import com.obvador.familyphoto.ui.screen.photoeditor.photomix.PhotoMixEditorActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoMixEditorActivityTest {
    @After fun tearDown() = stopKoin()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(condition: () -> Boolean) {
        // Runs up to 300 rounds of 50 ms of looper time, checking after each one; the 10 ms real
        // sleep leaves time for work that the looper clock does not drive.
        repeat(300) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); if (condition()) return; Thread.sleep(10) }
        assertTrue("condition not met in time", condition())
    }

    @Test fun secondPhotoMixedAndAppliedReturnsTheBlend() {
        val source = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        MainApplication.instance.bitmap = source
        val activity = Robolectric.buildActivity(PhotoMixEditorActivity::class.java, Intent()).setup().get()
        waitFor { activity.findViewById<View>(R.id.fl_main_photomix).width > 0 }
        val panel = activity.findViewById<FrameLayout>(R.id.container_bottom_navigate).getChildAt(0) as PhotoMixView

        // Gallery: the picker opens; its answer is loaded as the second photo.
        panel.findViewById<View>(R.id.iv_gallery).performClick()
        // Robolectric records the start rather than opening the picker; the recorded intent is
        // reused below to answer it.
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MultiselectorActivity::class.java.name, pick.intent.component!!.className)
        val second = File(activity.cacheDir, "second.png")
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
            .let { bmp -> second.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) } }
        // receiveResult delivers the answer to onActivityResult under the request code of that
        // start; key_path carries the path of the blue PNG written just above.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putExtra("key_path", second.path))
        // The picked file is loaded only after the result returns, so the test waits for it
        // instead of idling once.
        waitFor { panel.bitmapGallery != null }

        // A mix filter, the mix amount, then Apply.
        panel.filterCallback.onFilterSelected(2, panel.listFunction[2])
        assertNotNull((activity.findViewById<View>(R.id.iv_blend) as android.widget.ImageView).drawable)
        panel.photoMixCallbackMain.onIndexChanged(60)
        // An amount of 60 gives alpha 0.6, that is 60 divided by 100, checked to within 0.001.
        assertEquals(0.6f, activity.findViewById<View>(R.id.iv_blend).alpha, 0.001f)
        panel.findViewById<View>(R.id.iv_done).performClick()
        // The loop lets any delayed save work run before the finishing check.
        waitFor { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertNotSame(source, MainApplication.instance.bitmap)
    }
}
