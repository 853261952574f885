/*
 * Exercises FreeStyleActivity under Robolectric with native graphics, so bitmaps carry real pixels
 * that tests read back by colour. Each test builds coloured photos with photo, opens the editor on
 * their paths, and drives it as a user would: tapping a sticker to open its per-photo
 * NavigatePanel, choosing options through panel callbacks, and answering the picker and crop
 * screens with receiveResult. Outcomes are checked in the view model's BitmapManager, the canvas
 * stickers, the canvas layout parameters and the saved bitmap. setUp zeroes the shared click time
 * and tearDown stops Koin, so each test starts its own app graph.
 */
package com.obvador.familyphoto.ui.screen.freestyle

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.obvador.familyphoto.MainApplication
import com.obvador.familyphoto.R
import com.obvador.familyphoto.data.model.`object`.model.NagivateType
import com.obvador.familyphoto.data.model.`object`.model.NavigateModel
import com.obvador.familyphoto.data.model.`object`.model.SubNavigateModel
import com.obvador.familyphoto.data.model.`object`.model.SubNavigateType
import com.obvador.familyphoto.ui.customview.IgnoreRecycleImageView
import com.obvador.familyphoto.ui.customview.adjust.AdjustFilterView
import com.obvador.familyphoto.ui.customview.adjust.NavigatePanel
import com.obvador.familyphoto.ui.customview.adjust.RatioView
import com.obvador.familyphoto.ui.customview.template.TVFreeStyle
import com.obvador.familyphoto.ui.customview.template.cache.BitmapManager
import com.obvador.familyphoto.ui.screen.crop.CropActivity
import com.obvador.familyphoto.ui.screen.multiselector.MultiselectorActivity
import com.obvador.familyphoto.ui.screen.multiselector.ScreenType
import com.obvador.familyphoto.utils.BindingAdapters
import com.library.photo.frame.collage.model.EmptyImageSource
import com.library.photo.frame.filter.FilterItem
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** Home's freestyle tile → picker (FREESTYLE) → FreeStyleActivity with the chosen paths in key_list_path. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FreeStyleActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun setUp() { BindingAdapters.lastClickTime = 0 }

    @After fun tearDown() { stopKoin() }

    /** Pixel read that also works when the decoder handed back a hardware bitmap. */
    private fun Bitmap.px(x: Int, y: Int) =
        (if (config == Bitmap.Config.HARDWARE) copy(Bitmap.Config.ARGB_8888, false) else this).getPixel(x, y)

    private fun FreeStyleActivity.canvas() = findViewById<TVFreeStyle>(R.id.tv_freestyle)
    /**
     * container_bottom is where option panels such as NavigatePanel and RatioView are added as
     * children; the tests find them by scanning its children by type.
     */
    private fun FreeStyleActivity.panel() = findViewById<FrameLayout>(R.id.container_bottom)

    /** Taps the middle of photo [index]; the per-photo menu opens. */
    private fun FreeStyleActivity.select(index: Int): NavigatePanel {
        // listStickerView has nullable slots indexed by photo; !! asserts photo [index] has a
        // sticker.
        val sticker = canvas().listStickerView[index]!!
        // The bitmap's centre is mapped through stickerMatrix into view coordinates, so the touch
        // lands on the photo however it was moved or scaled.
        val c = floatArrayOf(sticker.stickerBitmap.width / 2f, sticker.stickerBitmap.height / 2f)
        sticker.stickerMatrix.mapPoints(c)
        // DOWN at time 0 and UP at time 10 at the same point make a short tap rather than a drag.
        sticker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, c[0], c[1], 0))
        sticker.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, c[0], c[1], 0))
        var menu: NavigatePanel? = null
        // The menu appears only after posted work runs, so the wait scans container_bottom for the
        // first NavigatePanel child.
        idleUntil { (0 until panel().childCount).map { panel().getChildAt(it) }.filterIsInstance<NavigatePanel>().firstOrNull()?.also { menu = it } != null }
        return menu!!
    }

    private fun NavigatePanel.tap(type: SubNavigateType) =
        navigateMainCallback.onTemplateSelected(SubNavigateModel("", null, type))

    @Test fun laysOutOneThreeAndSevenPhotos() {
        // Each count gets a fresh activity, torn down at the end of the pass, so stickers from one
        // pass can't reach the next.
        for (count in listOf(1, 3, 7)) {
            // Red channel steps 0, 30, 60 … per photo so every image differs.
            val paths = (0 until count).map { photo("p$it", Color.rgb(30 * it, 100, 200)) }
            val controller = openFreestyle(paths)
            val activity = controller.get()
            val canvas = activity.canvas()
            assertEquals(count, activity.getViewModel().bitmapManager.countEdited())
            // Only non-null stickers whose parent is the canvas count, so a sticker created but
            // not attached fails the check.
            assertEquals(count, canvas.listStickerView.count { it != null && it.parent == canvas })
            controller.pause().stop().destroy()
        }
    }

    @Test fun changesTheCanvasRatio() {
        val activity = openFreestyle(listOf(photo("a", Color.RED), photo("b", Color.GREEN), photo("c", Color.BLUE))).get()
        // onTextChanged with a RATIO model is the main-bar route that opens RatioView in the
        // bottom container.
        activity.onTextChanged(NavigateModel("", null, NagivateType.RATIO))
        var ratio: RatioView? = null
        idleUntil { (0 until activity.panel().childCount).map { activity.panel().getChildAt(it) }.filterIsInstance<RatioView>().firstOrNull()?.also { ratio = it } != null }
        // Expected height/width per option, in listFunction order: 3:4, 1:1, 4:5 and 9:16.
        val heightPerWidth = listOf(4 / 3f, 1f, 5 / 4f, 16 / 9f)
        ratio!!.listFunction.forEachIndexed { i, model ->
            ratio!!.ratioCallback.onRatioSelected(model)
            val params = activity.canvas().layoutParams
            // The 0.06 tolerance absorbs pixel rounding of the computed sides.
            assertEquals(heightPerWidth[i], params.height.toFloat() / params.width, 0.06f)
        }
    }

    @Test fun perPhotoMenuFlipsChangesAndCropsTheTappedPhoto() {
        // Photo b is red with a blue top-left quarter, which makes each flip visible at the
        // corners.
        val activity = openFreestyle(listOf(photo("a", Color.RED), photo("b", Color.RED, Color.BLUE))).get()
        val store = activity.getViewModel().bitmapManager
        val menu = activity.select(1)
        assertEquals(1, activity.getViewModel().selectedIndex)

        // Flip horizontally, then vertically: the blue top-left quarter goes top-right, then bottom-right.
        menu.tap(SubNavigateType.HORIZON)
        var flipped = store.getBitmapAt(1)!!
        // Pixels are sampled 5 px in from the corners, away from the edges.
        assertEquals(Color.BLUE, flipped.px(flipped.width - 5, 5))
        assertEquals(Color.RED, flipped.px(5, 5))
        menu.tap(SubNavigateType.VERTICAL)
        flipped = store.getBitmapAt(1)!!
        assertEquals(Color.BLUE, flipped.px(flipped.width - 5, flipped.height - 5))
        assertEquals(Color.RED, flipped.px(flipped.width - 5, 5))

        // Change: the picker in ADDFRAME mode answers with one path, which replaces the photo.
        menu.tap(SubNavigateType.CHANGE)
        val pick = shadowOf(activity).nextStartedActivity
        assertEquals(MultiselectorActivity::class.java.name, pick.component!!.className)
        assertEquals(ScreenType.ADDFRAME, pick.getSerializableExtra("SCREEN_TYPE"))
        // receiveResult delivers the chosen path as if the picker finished with RESULT_OK.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().putExtra("key_path", photo("g", Color.GREEN)))
        idleUntil { store.getBitmapAt(1)?.px(5, 5) == Color.GREEN }
        // Photo 0 keeps its own pixels, so the change hit only the selected slot.
        assertEquals(Color.RED, store.getBitmapAt(0)!!.px(5, 5))

        // Cut: the photo goes to CropActivity through MainApplication; its crop comes back in its place.
        menu.tap(SubNavigateType.CUT)
        val crop = shadowOf(activity).nextStartedActivity
        assertEquals(CropActivity::class.java.name, crop.component!!.className)
        // CropActivity receives the very bitmap instance held in the store, handed over through
        // MainApplication.
        assertSame(store.getBitmapAt(1), MainApplication.sInstance.oldBitmap)
        val cropped = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.YELLOW) }
        // The crop is placed in MainApplication before the result is delivered, so it is there
        // when the result is handled.
        MainApplication.sInstance.setNewBitmap(cropped)
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, Intent().putExtra("is_change_blur", true))
        shadowOf(Looper.getMainLooper()).idle()
        // Width 40 shows the store now holds the cropped bitmap, not the old photo.
        assertEquals(40, store.getBitmapAt(1)!!.width)
        assertEquals(Color.YELLOW, store.getBitmapAt(1)!!.px(5, 5))
    }

    /** On a phone the canvas takes the screen's width (FREE is 3:4) and the saved picture shows every photo. */
    @Config(qualifiers = "w393dp-h851dp-xxhdpi")
    @Test fun onAPhoneTheCanvasTakesTheWidthAndHoldsEveryPhoto() {
        val colours = listOf(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA)
        // Photo sizes run from 200x300 to 400x150, so the six differ in shape as well as colour.
        val activity = openFreestyle(colours.mapIndexed { i, c -> photo("six$i", c, w = 200 + 40 * i, h = 300 - 30 * i) }).get()
        val params = activity.canvas().layoutParams
        // 393 dp at xxhdpi (3x) is 1179 px wide; at 3:4 the height is 1179 × 4 / 3 = 1572 px.
        assertEquals(1179 to 1572, params.width to params.height)
        // Every photo colour showing up in the saved picture means none was hidden or lost.
        assertTrue(activity.save().colours().containsAll(colours))
    }

    /** A filter on one photo changes that photo only; the main bar's filter changes each photo in its own slot. */
    @Config(qualifiers = "w393dp-h851dp-xxhdpi")
    @Test fun aFilterKeepsEachPhotoInItsSlot() {
        val activity = openFreestyle(listOf(photo("f0", Color.RED), photo("f1", Color.BLUE))).get()
        val store = activity.getViewModel().bitmapManager
        val stickers = activity.canvas().listStickerView
        // Taps item 3's iv_filter in the shown AdjustFilterView, waits until the config records
        // position 3, then runs one more second of posted work.
        val tapFilter = {
            activity.shownPanel<AdjustFilterView>().rv_bottom.tap(3, R.id.iv_filter)
            idleUntil { activity.getViewModel().config.filter?.pos == 3 }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
        // Pairs each photo's stored pixel with its sticker's pixel, so a photo drawn in the wrong
        // slot shows up as a swapped colour.
        val shown = { listOf(0, 1).map { listOf(store.getBitmapAt(it)!!.px(5, 5), stickers[it]!!.stickerBitmap.px(5, 5)) } }

        activity.select(0).tap(SubNavigateType.FILTER)
        tapFilter()
        // Expected colours are each photo's own, so red stays in slot 0 and blue in slot 1 in both
        // the store and the stickers.
        assertEquals(listOf(listOf(Color.RED, Color.RED), listOf(Color.BLUE, Color.BLUE)), shown())

        activity.select(0).tap(SubNavigateType.CLOSE)
        activity.getViewModel().config.filter = null  // so the wait below sees the next tap
        // menu opens the main bar's filter, which applies to every photo rather than the selected
        // one.
        activity.menu(NagivateType.FILTER)
        tapFilter()
        assertEquals(listOf(listOf(Color.RED, Color.RED), listOf(Color.BLUE, Color.BLUE)), shown())
        assertTrue(activity.save().colours().containsAll(listOf(Color.RED, Color.BLUE)))
    }

    /** A filter on one photo is rendered once onto it, and the editor stops showing its loading state. */
    @Config(qualifiers = "w393dp-h851dp-xxhdpi")
    @Test fun aFilterOnOnePhotoIsRenderedOnceAndLoadingEnds() {
        val activity = openFreestyle(listOf(photo("once0", Color.RED), photo("once1", Color.BLUE))).get()
        val canvas = activity.canvas()
        activity.select(0).tap(SubNavigateType.FILTER)
        val panel = activity.shownPanel<AdjustFilterView>()
        val store = canvas.bitmapManager
        var filterRenders = 0
        // Kotlin delegation forwards every BitmapManager call to the original store and overrides
        // only applyFilter, to count renders.
        canvas.bitmapManager = object : BitmapManager by store {
            override fun applyFilter(filterItem: FilterItem, sourceBitmap: Bitmap?): Bitmap? {
                filterRenders++
                return store.applyFilter(filterItem, sourceBitmap)
            }
        }
        panel.rv_bottom.tap(3, R.id.iv_filter)
        idleUntil { activity.getViewModel().config.filter?.pos == 3 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // One render for one filtered photo shows it was neither applied twice nor to the other
        // photo.
        assertEquals(1, filterRenders)
        // preparing back at false means the loading state ended after the render.
        assertEquals(false, activity.getViewModel().preparing.value)
    }

    /** The background image applied again stays shown; a colour then takes the image's place. */
    @Test fun theSameBackgroundImageStaysAndAColourReplacesIt() {
        val canvas = openFreestyle(listOf(photo("bg0", Color.RED))).get().canvas()
        val view = canvas.findViewById<IgnoreRecycleImageView>(R.id.img_bg)
        val image = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }
        canvas.setBackgroundImage(image, false, view)
        // Applying the bitmap that is already shown must neither recycle it nor swap it out of the
        // view.
        canvas.setBackgroundImage(image, false, view)
        assertFalse(image.isRecycled)
        assertSame(image, (view.drawable as? BitmapDrawable)?.bitmap)

        canvas.applyBackground(2, EmptyImageSource().apply { setColor(Color.BLUE) })
        // A colour background leaves the view without a bitmap drawable.
        assertNull((view.drawable as? BitmapDrawable)?.bitmap)
    }

    @Test fun saveDrawsTheCanvasOnTheMainThread() {
        val activity = openFreestyle(listOf(photo("main", Color.RED))).get()
        activity.canvas().drawnOnTheMainThreadDuring { activity.save() }
    }

    @Test fun saveCapturesTheCanvasAndOpensShare() {
        val activity = openFreestyle(listOf(photo("a", Color.RED), photo("b", Color.BLUE))).get()
        val canvas = activity.canvas()
        val saved = activity.save()
        assertEquals(canvas.width, saved.width)
        // The saved bitmap has exactly the canvas view's width and height.
        assertEquals(canvas.height, saved.height)

        // Saved: leaving now says the picture is saved.
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        // After a save, the exit dialog shows exit_frame_saved_to_share instead of exit_frame.
        assertEquals(app.getString(R.string.exit_frame_saved_to_share),
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_message).text.toString())
    }

    @Test fun backWithUnsavedEditsAsksBeforeLeaving() {
        val activity = openFreestyle(listOf(photo("a", Color.RED))).get()
        activity.onBackPressed()
        // The dialog is shown through posted work, so the looper is drained before reading it.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(app.getString(R.string.exit_frame), dialog.findViewById<TextView>(R.id.tv_message).text.toString())
        // Confirming with btn_positive finishes the activity.
        dialog.findViewById<View>(R.id.btn_positive).performClick()
        assertTrue(activity.isFinishing)
    }
}
