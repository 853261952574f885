/*
 * Robolectric tests of PlayFrameActivity, the frame editor. start builds it from a bundle holding
 * the frame, a favourite flag and an optional category, then waits until the frame foreground is
 * drawn and the layout has the expected number of slots. Photos are added the way a user adds
 * them: fillSlot taps a slot's add button and answers the picker with a file path written by
 * photo. After that, both the view model's bitmap manager and the slot's mask view hold the image.
 * Panel actions go through the callbacks of views in the bottom container. The online test runs a
 * local frame server, which tearDown stops along with Koin.
 */
package com.obvador.familyphoto.ui.screen.frame

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.FrameLayout
import org.robolectric.RuntimeEnvironment
import com.obvador.familyphoto.MainApplication
import com.obvador.familyphoto.R
import com.obvador.familyphoto.data.model.`object`.model.NagivateType
import com.obvador.familyphoto.data.model.`object`.model.NavigateModel
import com.obvador.familyphoto.data.model.`object`.model.SubNavigateModel
import com.obvador.familyphoto.data.model.`object`.model.SubNavigateType
import com.obvador.familyphoto.data.remote.response.DataCoordinates
import com.obvador.familyphoto.data.remote.response.MoreFrame
import com.obvador.familyphoto.source.repository.FrameRepository
import com.obvador.familyphoto.ui.customview.adjust.AdjustFilterView
import com.obvador.familyphoto.ui.customview.adjust.FrameCustomView
import com.obvador.familyphoto.ui.customview.adjust.NavigatePanel
import com.obvador.familyphoto.ui.customview.adjust.RotateView
import com.obvador.familyphoto.ui.customview.template.TVFrame
import com.obvador.familyphoto.ui.screen.font.TextFragment
import com.obvador.familyphoto.ui.screen.freestyle.drawnOnTheMainThreadDuring
import com.obvador.familyphoto.ui.screen.frame.listener.FrameEditListener
import com.obvador.familyphoto.ui.screen.multiselector.MultiselectorActivity
import com.obvador.familyphoto.ui.screen.share.ShareActivity
import com.obvador.familyphoto.utils.BindingAdapters
import com.obvador.familyphoto.utils.frameassets.EditorMenus
import com.obvador.familyphoto.utils.frameassets.FrameAssets
import com.library.photo.frame.customview.imagezoom.TransformType
import frameserver.FrameServer
import java.io.File
import java.net.ServerSocket
import kotlin.reflect.KMutableProperty0
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.fakes.RoboMenuItem

/** The frame editor, started as Home's strip and the frame picker start it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PlayFrameActivityTest {
    @After fun tearDown() { FrameServer.stop(); stopKoin() }

    /**
     * Runs the main looper's tasks that are due now; unlike idleFor in the cutout tests, it does
     * not move the clock forward.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Up to 300 checks; each miss is followed by a 20 ms real sleep and an idle, about 6 s of
     * sleeping before the final assertion fails.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(300) { if (condition()) return; Thread.sleep(20); idle() }
        assertTrue("condition not met in time", condition())
    }

    /**
     * slots defaults to the number of coordinate sets in the frame, or 1 when it has none. A frame
     * without coordinates but with more slots must pass slots itself, as the reopened saved frame
     * does with 2.
     */
    private fun start(
        frame: MoreFrame, favorite: Boolean = true, category: String? = null,
        slots: Int = frame.dataCoordinates?.size ?: 1
    ): PlayFrameActivity {
        val bundle = Bundle().apply {
            putParcelable("key_frame", frame)
            putBoolean("is_favorite_frame", favorite)
            // category_frame is put only when given, so bundled frames start without it.
            category?.let { putString("category_frame", it) }
        }
        val intent = Intent(RuntimeEnvironment.getApplication(), PlayFrameActivity::class.java)
            .putExtra("key_bundle_frame", bundle)
        val activity = Robolectric.buildActivity(PlayFrameActivity::class.java, intent).setup().get()
        // Both the foreground drawable and a slot count equal to slots must hold; a wrong slots
        // value makes start time out.
        waitFor { activity.canvas().img_fg?.drawable != null && activity.canvas().clFrame?.getSubItemCount() == slots }
        return activity
    }

    private fun PlayFrameActivity.canvas() = findViewById<TVFrame>(R.id.tv_frame)

    /**
     * Reads the photo the view model's bitmap manager holds for a slot; null means the slot is
     * empty, as after DELETE.
     */
    private fun PlayFrameActivity.photoAt(index: Int) = getViewModel().getBitmapManager().getBitmapAt(index)

    /**
     * Returns the first child of type T in container_bottom; first() throws if that panel has not
     * been opened.
     */
    private inline fun <reified T> PlayFrameActivity.panel(): T =
        findViewById<FrameLayout>(R.id.container_bottom).let { c ->
            (0 until c.childCount).map { c.getChildAt(it) }.filterIsInstance<T>().first()
        }

    /**
     * Writes a w × h PNG of one colour to the cache and returns its path, which fillSlot passes
     * back under key_path.
     */
    private fun photo(name: String, color: Int, w: Int = 60, h: Int = 40): String {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "$name.png")
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
            .compress(Bitmap.CompressFormat.PNG, 100, file.outputStream())
        return file.path
    }

    /** Taps the slot's "+", and the picker (ADDFRAME) answers with the photo. */
    private fun PlayFrameActivity.fillSlot(index: Int, path: String) {
        // Clear of the add button's one-second tap guard on the test clock.
        BindingAdapters.lastClickTime = SystemClock.elapsedRealtime() - 1000
        canvas().clFrame!!.listButtonAddImage[index].performClick()
        idle()
        val picker = shadowOf(this).nextStartedActivityForResult
        assertEquals(MultiselectorActivity::class.java.name, picker.intent.component!!.className)
        // The picker's start is logged as a plain start too: taken, so later starts are read fresh.
        shadowOf(this).clearNextStartedActivities()
        shadowOf(this).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putExtra("key_path", path))
        // Waits for both the view model's photo and the mask view's drawable, since tests read
        // either one afterwards.
        waitFor { photoAt(index) != null && canvas().clFrame!!.listMaskItem[index].drawable != null }
    }

    private fun PlayFrameActivity.slotAction(type: SubNavigateType) {
        // Sends a slot-menu action through the NavigatePanel's callback, then runs the posted
        // work.
        panel<NavigatePanel>().navigateMainCallback.onTemplateSelected(SubNavigateModel("", null, type)); idle()
    }

    private fun PlayFrameActivity.open(type: NagivateType) {
        // Drives the top-menu listener with only a type, then idles.
        onTextChanged(NavigateModel("", null, type)); idle()
    }

    @Test fun opensABundledFrameOverTheSlotsItsCoordinatesGive() {
        val activity = start(FrameAssets.getFrameList()[3])
        val slots = activity.canvas().clFrame!!.mSubItems
        // "52-125,325-125,52-340,..." on the 400 x 600 page: 13% from the left, 68.25% wide.
        assertEquals(13f, slots[0].marginLeft, 0.01f)
        // Width is 325 − 52 = 273, and 273 / 400 = 68.25 %; the left edge is 52 / 400 = 13 %. Slot
        // geometry is therefore in percent of the page.
        assertEquals(68.25f, slots[0].width, 0.01f)
        // Slot 1 is still empty, so its add button is shown.
        assertEquals(View.VISIBLE, activity.canvas().clFrame!!.listButtonAddImage[1].visibility)
    }

    @Test fun pickedPhotosFillTheTappedSlotsAndMove() {
        val activity = start(FrameAssets.getFrameList()[3])
        activity.fillSlot(0, photo("a", Color.RED))
        activity.fillSlot(1, photo("b", Color.BLUE))
        val clFrame = activity.canvas().clFrame!!
        // Both add buttons hide once their slots hold photos.
        assertEquals(View.GONE, clFrame.listButtonAddImage[0].visibility)
        assertEquals(View.GONE, clFrame.listButtonAddImage[1].visibility)
        val mask = clFrame.listMaskItem[1]
        // onScroll takes scroll distances, so a distance of −20 in x moves the photo 20 px right,
        // and the matrix's x translation becomes +20.
        mask.onScroll(-20f, -10f)
        val values = FloatArray(9).also { mask.displayMatrix.getValues(it) }
        assertEquals(20f, values[Matrix.MTRANS_X], 0.01f)
    }

    /** The frame callback gets the picked photo with its border added. */
    @Test fun aPickedPhotoReachesTheFrameCallbackWithItsBorder() {
        val activity = start(FrameAssets.getFrameList()[3])
        // Wraps the canvas's frame callback before the photo arrives. The list fills later, while
        // fillSlot runs.
        val ready = activity.canvas()::callbackFrame.keepReadyBitmaps()
        activity.fillSlot(0, photo("a", Color.RED))
        // The border is the display density truncated to an integer and added on each side. For
        // example, a 60 px wide photo at density 1.0 gives a ready bitmap 62 px wide.
        val border = activity.resources.displayMetrics.density.toInt()
        assertEquals(activity.photoAt(0)!!.width + 2 * border, ready.single().width)
    }

    /** A picture set after the frame changed goes to the new layout's first slot, not the replaced one. */
    @Test fun aPictureSetAfterTheFrameChangesShowsInTheNewFirstSlot() {
        val activity = start(FrameAssets.getFrameList()[3])
        val canvas = activity.canvas()
        // A picture is set before the change so the first layout's slot already holds one; the
        // second call must land in the new first slot.
        canvas.setPictureImageBitmapNoReset(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888))
        activity.open(NagivateType.FRAME)
        // Frame 6 of the bundled list has three slots, which the wait below checks.
        activity.panel<FrameCustomView>().frameCallbackMain.onFrameDownloaded(FrameAssets.getFrameList()[6])
        waitFor { canvas.clFrame!!.getSubItemCount() == 3 }
        val picture = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)
        canvas.setPictureImageBitmapNoReset(picture)
        // The cast is optional, so a drawable of another type fails as a null mismatch rather than
        // an exception.
        assertSame(picture, (canvas.slotViews[0].drawable as? BitmapDrawable)?.bitmap)
    }

    /** Save draws the on-screen frame on the main thread only. */
    @Test fun saveDrawsTheFrameOnTheMainThread() {
        val activity = start(FrameAssets.getFrameList()[3])
        // Save runs inside drawnOnTheMainThreadDuring. The wait for a started activity keeps the
        // block open until save has moved on past its drawing.
        activity.canvas().drawnOnTheMainThreadDuring {
            activity.onOptionsItemSelected(RoboMenuItem(R.id.action_save))
            waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        }
    }

    @Test fun slotMenuSwapsFlipsRotatesAndDeletes() {
        val activity = start(FrameAssets.getFrameList()[3])
        activity.fillSlot(0, photo("a", Color.RED))
        activity.fillSlot(1, photo("b", Color.BLUE))
        val clFrame = activity.canvas().clFrame!!
        // A touch-up on slot 0 selects it, so the menu actions below apply to slot 0.
        clFrame.listMaskItem[0].onImageTouchListener!!.onTouchUp(0); idle()
        val first = activity.photoAt(0)
        val second = activity.photoAt(1)

        // SWAP waits for a second slot to be touched. Touching slot 1 exchanges the two photos,
        // which is checked by identity.
        activity.slotAction(SubNavigateType.SWAP)
        clFrame.listMaskItem[1].onImageTouchListener!!.onTouchUp(1); idle()
        assertSame(second, activity.photoAt(0))
        assertSame(first, activity.photoAt(1))

        activity.slotAction(SubNavigateType.HORIZON)
        // HORIZON flips slot 0, which now holds the former second photo; the flip shows up as a
        // new bitmap object.
        waitFor { activity.photoAt(0) !== second }

        activity.slotAction(SubNavigateType.ROTATE)
        // A 90° rotation puts sin 90° = 1 in the matrix's MSKEW_Y entry while the cos terms become
        // 0, so 1 there shows the rotation reached slot 0's display matrix.
        activity.panel<RotateView>().rotateCallbackMain.onZoom(90f, TransformType.ROTATE90); idle()
        val values = FloatArray(9).also { clFrame.listMaskItem[0].displayMatrix.getValues(it) }
        assertEquals(1f, values[Matrix.MSKEW_Y], 0.01f)

        // DELETE empties slot 0 and brings back its add button, while slot 1 keeps its photo.
        activity.slotAction(SubNavigateType.DELETE)
        assertNull(activity.photoAt(0))
        assertEquals(View.VISIBLE, clFrame.listButtonAddImage[0].visibility)
        assertNotNull(activity.photoAt(1))
    }

    @Test fun topMenuChangesTheFrameAndFiltersAndAddsText() {
        val activity = start(FrameAssets.getFrameList()[3])
        activity.fillSlot(0, photo("a", Color.RED))

        activity.open(NagivateType.FRAME)
        val threeSlots = FrameAssets.getFrameList()[6]
        // Switching to the three-slot frame keeps the photo in slot 0.
        activity.panel<FrameCustomView>().frameCallbackMain.onFrameDownloaded(threeSlots)
        waitFor { activity.canvas().clFrame!!.getSubItemCount() == 3 }
        assertNotNull(activity.photoAt(0))

        activity.open(NagivateType.FILTER)
        val filter = EditorMenus.getFilterItems()[1]
        activity.panel<AdjustFilterView>().filterCallbackMain.onFilterChanged(1, filter)
        // getModelAt(false, 0) reads slot 0's model; the filter is set on it with no wait.
        assertEquals(filter, activity.getViewModel().getBitmapManager().getModelAt(false, 0).filter)

        activity.open(NagivateType.TEXT)
        // TEXT adds a TextFragment to the fragment manager.
        assertTrue(activity.supportFragmentManager.fragments.any { it is TextFragment })
    }

    /** An online frame from the picker, its image from the stand-in server; saved, it reopens from Home. */
    @Test fun onlineFrameEditsSavesToShareAndReopensFromItsRecord() {
        // Port 0 asks the system for a free port, which is read and released before FrameServer
        // binds it.
        val port = ServerSocket(0).use { it.localPort }
        FrameServer.start(port)
        // base points the frame's thumbnail and image URLs at the local server.
        val base = "http://127.0.0.1:$port/"
        // Each DataCoordinates holds four corner points and their midpoint, for example (40 + 360)
        // / 2 = 200 and (40 + 280) / 2 = 160. Two sets give two slots.
        val online = MoreFrame(
            "102", "Family 2", "${base}thumbs/family_2.png", "${base}images/family_2.png", 2,
            listOf(
                DataCoordinates("40-40,360-40,40-280,360-280", "200-160"),
                DataCoordinates("40-320,360-320,40-560,360-560", "200-440")
            ), 0
        )
        // Starts the online frame with favorite false and category "1", as the picker does; its
        // two slots come from the coordinates.
        val activity = start(online, favorite = false, category = "1")
        activity.fillSlot(0, photo("a", Color.RED))

        // Clears the held bitmap so the assertNotNull below proves that save put the result there.
        MainApplication.instance.bitmap = null
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_save))
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val share = shadowOf(activity).nextStartedActivity
        assertEquals(ShareActivity::class.java.name, share.component!!.className)
        assertNotNull(MainApplication.instance.bitmap)
        // The share intent carries the frame in a bundle under key_bundle_share_frame, and id 102
        // shows it is the online frame.
        val handed = share.getBundleExtra("key_bundle_share_frame")!!.getParcelable<MoreFrame>("key_frame")!!
        assertEquals("102", handed.id)

        // Once ShareActivity is set up from that intent, the wait below polls the repository until
        // a frame record appears.
        Robolectric.buildActivity(ShareActivity::class.java, share).setup()
        val repository = GlobalContext.get().get<FrameRepository>()
        // runBlocking calls the suspend getAllFrames from the test thread on every poll.
        waitFor { runBlocking { repository.getAllFrames() }.isNotEmpty() }
        // single fails if more than one record was written.
        val saved = runBlocking { repository.getAllFrames() }.single()
        // As Home's strip and Favorites hand a saved frame on: its two slots come from the record.
        val reopened = start(
            MoreFrame(saved.name ?: "", saved.name, saved.urlThumb, saved.urlDownload, saved.numberFrame ?: 0, null, 1),
            slots = 2
        )
        assertEquals(2, reopened.canvas().clFrame!!.getSubItemCount())
    }
}

/** Wraps the canvas's frame callback so that each bitmap handed to onBitmapReady is also kept in the list returned. */
internal fun KMutableProperty0<FrameEditListener?>.keepReadyBitmaps(): List<Bitmap> {
    // get()!! requires the callback to be set already, which start's wait ensures; a null callback
    // fails here.
    val listener = get()!!
    val ready = mutableListOf<Bitmap>()
    set(object : FrameEditListener by listener {
        override fun onBitmapReady(bitmap: Bitmap) {
            // Records the bitmap first, then forwards it, so the original handling still runs.
            ready += bitmap
            listener.onBitmapReady(bitmap)
        }
    })
    // The list is returned live and keeps filling as the canvas reports bitmaps after this call.
    return ready
}
