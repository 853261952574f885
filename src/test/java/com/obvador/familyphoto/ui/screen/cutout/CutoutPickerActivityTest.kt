/*
 * A Robolectric test of the cutout scene picker. It waits for the scene grid to bind, taps items
 * by adapter position and reads the intents the picker starts. The first tap opens CutoutActivity
 * on a bundled scene, and that activity is then built from the intent to check that the scene
 * loads. The second tap, on the camera tile, opens the gallery picker.
 */
package com.obvador.familyphoto.ui.screen.cutout

import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.obvador.familyphoto.R
import com.obvador.familyphoto.image.cutout.CutoutType
import com.obvador.familyphoto.ui.screen.cutout.cuoutpicker.CutoutPickerActivity
import com.obvador.familyphoto.ui.screen.multiselector.MultiselectorActivity
import com.obvador.familyphoto.ui.screen.multiselector.ScreenType
import com.obvador.familyphoto.utils.BindingAdapters
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/** Job 1: Home's cutout tile opens the picker; a bundled scene opens CutoutActivity on that scene. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CutoutPickerActivityTest {
    @After fun tearDown() = stopKoin()

    /**
     * Up to 250 checks; each miss is followed by a 20 ms real sleep and a 50 ms advance of the
     * main looper.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(250) { if (condition()) return; Thread.sleep(20); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
        assertTrue("condition not met in time", condition())
    }

    @Test fun bundledSceneOpensTheCutoutScreenOnIt() {
        val picker = Robolectric.buildActivity(CutoutPickerActivity::class.java).setup().get()
        val grid = picker.findViewById<RecyclerView>(R.id.rv_frame)
        // A view holder at position 2 exists only once the grid has bound that far, so this also
        // waits for at least three items.
        waitFor { grid.findViewHolderForAdapterPosition(2) != null }

        // Position 0 is the camera tile, so the second scene is position 2 and index 1.
        grid.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.iv_frame).performClick()
        val open = shadowOf(picker).nextStartedActivity
        assertEquals(CutoutActivity::class.java.name, open.component!!.className)
        assertEquals(CutoutType.CUT_LOCAL, open.getSerializableExtra("key_cutout_type"))
        // The intent carries the scene index, 1, not the grid position, 2. The default of -1 makes
        // a missing extra fail.
        assertEquals(1, open.getIntExtra("key_index_background", -1))

        // Built from the picker's own intent, so the cutout screen loads the scene those extras
        // name.
        val cutout = Robolectric.buildActivity(CutoutActivity::class.java, open).setup().get()
        val scene = cutout.findViewById<ImageView>(R.id.iv_background)
        waitFor { scene.drawable != null }

        // The camera tile opens the gallery picker in CUTOUT mode.
        BindingAdapters.lastClickTime = -10_000
        grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_frame).performClick()
        val gallery = shadowOf(picker).nextStartedActivity
        assertEquals(MultiselectorActivity::class.java.name, gallery.component!!.className)
        assertEquals(ScreenType.CUTOUT, gallery.getSerializableExtra("SCREEN_TYPE"))
    }
}
