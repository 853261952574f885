/*
 * Checks the per-photo crop. The test places a 400×200 blue bitmap in MainApplication as the old
 * bitmap, opens CropActivity, picks the first ratio, saves and confirms, then polls until the
 * activity finishes. The result must be RESULT_OK with is_change_blur set. The new bitmap
 * MainApplication holds must be about 200 px square, and it must also be the bitmap now stored as
 * the old one.
 */
package com.obvador.familyphoto.ui.screen.crop

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.obvador.familyphoto.MainApplication
import com.obvador.familyphoto.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The freestyle per-photo Cut: the photo goes through MainApplication, CropActivity crops it to a ratio and returns it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CropActivityTest {
    @After fun tearDown() { stopKoin() }

    /**
     * Each pass advances the paused clock 50 ms and sleeps 10 ms for background work; the test
     * fails after 200 passes.
     */
    private fun idleUntil(condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            Thread.sleep(10)
        }
        fail("timed out")
    }

    @Test fun cropToOneToOneReturnsTheSquareMiddle() {
        val photo = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        MainApplication.instance.setOldBitmap(photo)
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(CropActivity::class.java, Intent(app, CropActivity::class.java)).setup().get()
        // Runs what onCreate posted, so the ratio list can bind its rows.
        shadowOf(Looper.getMainLooper()).idle()

        val ratios = activity.findViewById<RecyclerView>(R.id.rv_ratio_crop)
        idleUntil { ratios.findViewHolderForAdapterPosition(0) != null }
        // Row 0 is the ratio that this test expects to give a square.
        ratios.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.imgRatio).performClick()

        shadowOf(activity).clickMenuItem(R.id.action_save)
        // Save asks for confirmation first, and btn_positive accepts it.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_positive).performClick()
        idleUntil { activity.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(shadowOf(activity).resultIntent.getBooleanExtra("is_change_blur", false))
        val crop = MainApplication.instance.newBitmap!!
        // The square middle of a 400×200 photo is 200×200, taken from x 100. The 2 px tolerance
        // allows for rounding in the crop rectangle.
        assertEquals(200f, crop.height.toFloat(), 2f)
        assertEquals(crop.height.toFloat(), crop.width.toFloat(), 2f)
        // The cropped result must also be the bitmap now stored as the old one.
        assertEquals(crop, MainApplication.instance.oldBitmap)
    }
}
