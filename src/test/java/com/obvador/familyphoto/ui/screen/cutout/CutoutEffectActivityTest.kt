/*
 * A Robolectric test that chains two screens. CutoutActivity places a held cyan person and
 * captures its scene on the Effect tap, and CutoutEffectActivity is then built from the very
 * intent that tap started. Effect items are chosen through the screen's callback in a fixed order
 * (filters, border, bokeh, light), and each item's panel or layer is awaited before the next
 * because images are applied asynchronously. The held bitmap on MainApplication is how the scene
 * arrives and how the result leaves, so its identity is compared before and after save.
 */
package com.obvador.familyphoto.ui.screen.cutout

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.widget.FrameLayout
import android.widget.ImageView
import com.obvador.familyphoto.MainApplication
import com.obvador.familyphoto.R
import com.obvador.familyphoto.data.model.`object`.model.NagivateType
import com.obvador.familyphoto.data.model.`object`.model.NavigateModel
import com.obvador.familyphoto.image.cutout.CutoutType
import com.obvador.familyphoto.ui.customview.adjust.AdjustFilterView
import com.obvador.familyphoto.ui.customview.adjust.BlendAdjustView
import com.obvador.familyphoto.ui.customview.template.TVCutoutEffect
import com.obvador.familyphoto.ui.screen.cutout.effect.CutoutEffectActivity
import com.obvador.familyphoto.ui.screen.freestyle.drawnOnTheMainThreadDuring
import com.obvador.familyphoto.ui.screen.share.ShareActivity
import com.obvador.familyphoto.utils.BindingAdapters
import com.obvador.familyphoto.utils.frameassets.EditorMenus
import com.obvador.familyphoto.utils.frameassets.FrameAssets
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

/** Job 4: the captured scene gets the filter panel, a border, bokeh and a light effect; Save hands the result to ShareActivity. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CutoutEffectActivityTest {
    @After fun tearDown() = stopKoin()

    /**
     * Up to 250 rounds of a check, a 20 ms real sleep and a 50 ms advance of the main looper; the
     * final assertTrue reports a timeout.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(250) { if (condition()) return; Thread.sleep(20); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
        assertTrue("condition not met in time", condition())
    }

    @Test fun borderBokehAndSpaceThenSaveShares() {
        // Puts the last tap far in the past so the save click near the end is not dropped by the
        // tap guard.
        BindingAdapters.lastClickTime = -10_000
        // The cutout screen's Effect tap captures the scene and opens the effects screen.
        MainApplication.instance.bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.CYAN) }
        val cutout = Robolectric.buildActivity(CutoutActivity::class.java,
            Intent().putExtra("key_cutout_type", CutoutType.CUT_INSIDE)).setup().get()
        // One child in fv_sticker means the held person is placed, so the captured scene contains
        // it.
        waitFor { cutout.findViewById<FrameLayout>(R.id.fv_sticker).childCount == 1 }
        cutout.onTextChanged(NavigateModel("", null, NagivateType.EFFECT))
        // The effect screen is started for a result, so the request is read from the for-result
        // queue.
        waitFor { shadowOf(cutout).peekNextStartedActivityForResult() != null }
        val open = shadowOf(cutout).nextStartedActivityForResult.intent
        // The same start is also logged as a plain start. Reading it here clears it, so the check
        // after save sees only the share start.
        shadowOf(cutout).nextStartedActivity
        assertEquals(CutoutEffectActivity::class.java.name, open.component!!.className)
        // The Effect tap replaced the held bitmap with the captured scene, which is as wide as
        // tv_cutout. It is kept so the end of the test can check that save replaced it again.
        val scene = MainApplication.sInstance.bitmap!!
        assertEquals(cutout.findViewById<android.view.View>(R.id.tv_cutout).width, scene.width)

        // Built from the captured intent, so it receives exactly the extras the cutout screen
        // sent.
        val activity = Robolectric.buildActivity(CutoutEffectActivity::class.java, open).setup().get()
        waitFor { activity.findViewById<ImageView>(R.id.iv_main_effect).drawable != null }
        val panels = activity.findViewById<FrameLayout>(R.id.container_bottom_navigate)
        val items = EditorMenus.getCutoutEffectItems()

        activity.cutoutEffectCallback.onItemSelected(items[0])
        // The wait checks both that there is a single child and its type, so a panel still being
        // swapped in is not taken for the filter panel.
        waitFor { panels.childCount == 1 && panels.getChildAt(0) is AdjustFilterView }
        val filters = panels.getChildAt(0) as AdjustFilterView
        filters.filterCallbackMain.onFilterChanged(1, filters.listFunction[1])
        // config.filter is compared by identity with the chosen filter, and preparing false shows
        // the filtered image is finished.
        waitFor { activity.getViewModel().config.filter === filters.listFunction[1] && activity.getViewModel().preparing.value == false }

        activity.cutoutEffectCallback.onItemSelected(items[1])
        waitFor { panels.childCount == 1 && panels.getChildAt(0) is BlendAdjustView }
        val blend = panels.getChildAt(0) as BlendAdjustView
        // Position 1 with the second blend filter; img_bg gaining a drawable shows the border
        // image was applied.
        blend.blendCallbackMain.onBlendChanged(1, FrameAssets.getBlendFilters()[1])
        waitFor { activity.findViewById<ImageView>(R.id.img_bg).drawable != null }

        activity.cutoutEffectCallback.onItemSelected(items[2])
        // The blend callback kept from the border panel is invoked again for the overlay item. One
        // child in imgvwlayout is the overlay layer.
        blend.blendCallbackMain.onBlendChanged(1, EditorMenus.getOverlayBlendItems()[1])
        val overlay = activity.findViewById<FrameLayout>(R.id.imgvwlayout)
        waitFor { overlay.childCount == 1 }

        // Space: a light effect over the scene at 40 % opacity.
        activity.cutoutEffectCallback.onItemSelected(items[3])
        // A progress of 40 gives alpha 40 / 100 = 0.4, which the wait compares exactly as 0.4f.
        blend.blendCallbackMain.onBlendChanged(1, EditorMenus.getLightFxBlendItems()[1].apply { progress = 40 })
        waitFor { overlay.getChildAt(0).alpha == 0.4f }

        // The save draws the on-screen view on the main thread only.
        activity.findViewById<TVCutoutEffect>(R.id.tv_cutout_effect).drawnOnTheMainThreadDuring {
            shadowOf(activity).clickMenuItem(R.id.action_save)
            waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        }
        assertEquals(ShareActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Save must leave a new bitmap in the held slot, not the scene the effect screen received.
        assertNotSame(scene, MainApplication.instance.bitmap)
    }
}
