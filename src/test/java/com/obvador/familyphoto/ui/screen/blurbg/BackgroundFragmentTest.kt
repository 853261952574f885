/*
 * Drives the freestyle editor's Background menu in a FreeStyleActivity that the shared
 * openFreestyle helper opens with two solid-colour photos. Native graphics mode is used so that
 * pixels can be read back. Panels are swapped by fragment transactions, so panel() waits for a
 * fragment with the tag that is resumed and not being removed. RecyclerView.tap waits past the tap
 * guard, scrolls the row in and clicks, and SeekBar.drag replays a user drag through the bar's
 * listener. The tests then read the canvas's background image, colour, cached resource and saved
 * bitmap, and the activity's blurIndex.
 */
package com.obvador.familyphoto.ui.screen.blurbg

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.library.photo.frame.collage.model.ImageSourceItem
import com.obvador.familyphoto.MainApplication
import com.obvador.familyphoto.R
import com.obvador.familyphoto.data.model.`object`.model.NagivateType
import com.obvador.familyphoto.ui.customview.template.TVFreeStyle
import com.obvador.familyphoto.ui.screen.freestyle.FreeStyleActivity
import com.obvador.familyphoto.ui.screen.freestyle.idleUntil
import com.obvador.familyphoto.ui.screen.freestyle.menu
import com.obvador.familyphoto.ui.screen.freestyle.openFreestyle
import com.obvador.familyphoto.ui.screen.freestyle.photo
import com.obvador.familyphoto.utils.BindingAdapters
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The freestyle editor's Background: a blurred collage photo at two levels, a colour, a texture; Save keeps it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BackgroundFragmentTest {
    /**
     * The click guard's last time outlives a test, so each test resets it to zero.
     */
    @Before fun setUp() { BindingAdapters.lastClickTime = 0 }

    @After fun tearDown() { stopKoin() }

    /** The first photo is blue with its top-left quarter red; the second is green. */
    private fun open(): FreeStyleActivity =
        openFreestyle(listOf(photo("bg0", Color.BLUE, Color.RED), photo("bg1", Color.GREEN))).get()

    private fun FreeStyleActivity.panel(tag: String): View {
        var fragment: Fragment? = null
        // A panel that is leaving can still be found by its tag while its removal runs, so
        // isRemoving excludes it.
        idleUntil { supportFragmentManager.findFragmentByTag(tag)?.takeIf { it.isResumed && !it.isRemoving }?.also { fragment = it } != null }
        return fragment!!.requireView()
    }

    /** Taps the view with that id in row [index] of the list (past the one-second tap guard). */
    private fun RecyclerView.tap(index: Int, id: Int) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        scrollToPosition(index)
        idleUntil { findViewHolderForAdapterPosition(index) != null }
        val item = findViewHolderForAdapterPosition(index)!!.itemView
        (if (id == 0) item else item.findViewById<View>(id)).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The background image's pixel at a point given as a fraction of its size. */
    private fun ImageView.pixelAt(fx: Float, fy: Float): Int {
        // The fractions scale to the bitmap's own size; on a 200-pixel-wide bitmap, fx 0.45 reads
        // x 90.
        val bmp = (drawable as BitmapDrawable).bitmap
        return bmp.getPixel((bmp.width * fx).toInt(), (bmp.height * fy).toInt())
    }

    private fun SeekBar.drag(to: Int) {
        // Calls the registered listener's start, change and stop in order with fromUser true,
        // which setting progress alone does not do.
        val listener = shadowOf(this).onSeekBarChangeListener
        listener.onStartTrackingTouch(this)
        progress = to
        listener.onProgressChanged(this, to, true)
        listener.onStopTrackingTouch(this)
    }

    @Test fun blurredPhotoColourAndTextureReachTheCanvasAndTheSave() {
        val activity = open()
        val canvas = activity.findViewById<TVFreeStyle>(R.id.tv_freestyle)
        val bg = canvas.findViewById<ImageView>(R.id.img_bg)
        activity.menu(NagivateType.BACKGROUND)
        val types = activity.panel("BottomLayoutBackgroundFragment").findViewById<RecyclerView>(R.id.rv_background)

        // Gallery: the first photo blurred; 5% of its width left of the red/blue edge stays red at
        // level 1 and takes in blue at level 25.
        types.tap(0, R.id.ivIcon)
        val seek = activity.panel(BottomLayoutBgBlurFragment.TAG).findViewById<SeekBar>(R.id.seekbar_blur)
        // Opening the panel shows the photo at the panel's starting level first.
        idleUntil { bg.drawable is BitmapDrawable }
        // Lets the first render at the starting level settle before its bitmap is recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The wait below detects the next render by object identity, not by content.
        var shown = (bg.drawable as BitmapDrawable).bitmap
        // Progress is the level minus one, so progress 0 is level 1 and 24 is level 25.
        seek.drag(0)
        idleUntil { (bg.drawable as? BitmapDrawable)?.bitmap.let { it != null && it !== shown } }
        // x 0.45 lies 5% of the width left of the half-way red/blue edge, and y 0.2 lies inside
        // the red quarter's height.
        assertEquals(Color.RED, bg.pixelAt(0.45f, 0.2f))
        shown = (bg.drawable as BitmapDrawable).bitmap
        seek.drag(24)
        idleUntil { (bg.drawable as? BitmapDrawable)?.bitmap.let { it != null && it !== shown } }
        assertNotEquals(Color.RED, bg.pixelAt(0.45f, 0.2f))
        // A blue channel above zero shows that blue has spread across the edge.
        assertTrue(Color.blue(bg.pixelAt(0.45f, 0.2f)) > 0)
        activity.panel(BottomLayoutBgBlurFragment.TAG).findViewById<View>(R.id.iv_done).performClick()

        // Colour: the third of colors_array.
        types.tap(1, R.id.ivIcon)
        val colours = activity.resources.obtainTypedArray(R.array.colors_array)
        // Reads the colour at index 2 of colors_array and recycles the typed array straight after.
        val red = colours.getColor(2, 0).also { colours.recycle() }
        // Row 2 of the colour list, clicked on the row itself.
        activity.panel(BottomBackgroundColorFragment.getTag()).findViewById<RecyclerView>(R.id.rv_color).tap(2, 0)
        assertEquals(red, canvas.backgroundColor)
        activity.panel(BottomBackgroundColorFragment.getTag()).findViewById<View>(R.id.iv_done).performClick()

        // Texture: the first texture of the first folder under assets/common_bg/basic.
        val folder = activity.assets.list("common_bg/basic")!!.first()
        val texture = activity.assets.list("common_bg/basic/$folder")!!.first()
        types.tap(2, R.id.ivIcon)
        activity.panel(BottomCommonFragment.getTag()).findViewById<RecyclerView>(R.id.rv_common).tap(0, R.id.imgCommonItem)
        // cachingRes records the chosen texture as its asset path.
        assertEquals("common_bg/basic/$folder/$texture", (canvas.cachingRes as ImageSourceItem).imageName)
        // Decodes the texture straight from assets to get the colour that the background must
        // show.
        val textureColour = activity.assets.open("common_bg/basic/$folder/$texture").use { android.graphics.BitmapFactory.decodeStream(it) }.getPixel(0, 0)
        assertEquals(textureColour, bg.pixelAt(0.5f, 0.5f))

        // Save: the captured canvas shows the texture. The photos, laid out at random and sized by the screen,
        // can cover the whole small canvas of Robolectric's screen, so they are hidden first.
        canvas.listStickerView.forEach { it?.visibility = View.INVISIBLE }
        shadowOf(activity).clickMenuItem(R.id.action_save)
        idleUntil { shadowOf(activity).nextStartedActivity != null }
        // Hardware bitmaps cannot be read with getPixels, so such a bitmap is copied to ARGB_8888
        // first.
        val saved = MainApplication.sInstance.bitmap!!.let { if (it.config == Bitmap.Config.HARDWARE) it.copy(Bitmap.Config.ARGB_8888, false) else it }
        val pixels = IntArray(saved.width * saved.height).also { saved.getPixels(it, 0, saved.width, 0, 0, saved.width, saved.height) }
        // Passes if any pixel matches; the rest of the captured canvas may hold other content.
        assertTrue(pixels.any { it == textureColour })
    }

    /** A level kept with Done comes back on the bar as the same level, not one higher. */
    @Test fun theBlurPanelReopensAtTheKeptLevel() {
        val activity = open()
        activity.menu(NagivateType.BACKGROUND)
        val types = activity.panel("BottomLayoutBackgroundFragment").findViewById<RecyclerView>(R.id.rv_background)
        types.tap(0, R.id.ivIcon)
        // Keeps progress 9 with Done; the reopened bar must show 9 again.
        activity.panel(BottomLayoutBgBlurFragment.TAG).findViewById<SeekBar>(R.id.seekbar_blur).drag(9)
        activity.panel(BottomLayoutBgBlurFragment.TAG).findViewById<View>(R.id.iv_done).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        types.tap(0, R.id.ivIcon)
        assertEquals(9, activity.panel(BottomLayoutBgBlurFragment.TAG).findViewById<SeekBar>(R.id.seekbar_blur).progress)
    }

    /** A photo picked from the gallery goes in front, so a seek bar move reports it at index 0. */
    @Test fun aGalleryPickIsReportedAtTheFirstIndex() {
        val activity = open()
        activity.menu(NagivateType.BACKGROUND)
        activity.panel("BottomLayoutBackgroundFragment").findViewById<RecyclerView>(R.id.rv_background).tap(0, R.id.ivIcon)
        val panel = activity.panel(BottomLayoutBgBlurFragment.TAG)
        // The blur icon on row 1 picks the second collage photo, so blurIndex becomes 1.
        panel.findViewById<RecyclerView>(R.id.rv_common).tap(1, R.id.ivBlur)
        assertEquals(1, activity.blurIndex)

        val fragment = activity.supportFragmentManager.findFragmentByTag(BottomLayoutBgBlurFragment.TAG) as BottomLayoutBgBlurFragment
        // The picked photo goes in front of the list, shifting the earlier photos down by one.
        fragment.selectImage(photo("picked", Color.YELLOW))
        panel.findViewById<SeekBar>(R.id.seekbar_blur).drag(5)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, activity.blurIndex)
    }
}
