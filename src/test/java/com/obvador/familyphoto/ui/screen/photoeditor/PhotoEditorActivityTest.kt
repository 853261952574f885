/*
 * Robolectric tests of PhotoEditorActivity. start writes a 60×40 red PNG, opens the editor with
 * its path and waits for slot 0 of bitmapManager to load. open switches the bottom menu by calling
 * onTextChanged with a NavigateModel, and panel finds the panel view placed in container_bottom.
 * Tests then call a panel's callback directly, as it does on the user's choice. They check the
 * view model, the canvas or the activity that was started.
 */
package com.obvador.familyphoto.ui.screen.photoeditor

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.widget.FrameLayout
import com.obvador.familyphoto.MainApplication
import com.obvador.familyphoto.R
import com.obvador.familyphoto.ui.customview.template.EditPhotoBitmapCallback
import com.obvador.familyphoto.ui.screen.frame.keepReadyBitmaps
import com.obvador.familyphoto.ui.screen.freestyle.drawnOnTheMainThreadDuring
import com.obvador.familyphoto.data.model.brush.EditTool
import com.obvador.familyphoto.data.model.`object`.model.NagivateType
import com.obvador.familyphoto.data.model.`object`.model.NavigateModel
import com.obvador.familyphoto.data.remote.response.MoreSticker
import com.obvador.familyphoto.ui.customview.adjust.AdjustFilterView
import com.obvador.familyphoto.ui.customview.adjust.BlendAdjustView
import com.obvador.familyphoto.ui.customview.adjust.BrushPanelView
import com.obvador.familyphoto.ui.customview.adjust.StickerView
import com.obvador.familyphoto.ui.customview.template.TVPhotoEdit
import com.obvador.familyphoto.ui.screen.blurbg.BackgroundFragment
import com.obvador.familyphoto.ui.screen.font.TextFragment
import com.obvador.familyphoto.ui.screen.photoeditor.mirror.PhotoMirrorEditorActivity
import com.obvador.familyphoto.ui.screen.photoeditor.photomix.PhotoMixEditorActivity
import com.obvador.familyphoto.ui.screen.share.ShareActivity
import com.obvador.familyphoto.utils.frameassets.EditorMenus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.fakes.RoboMenuItem
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoEditorActivityTest {
    @After fun tearDown() = stopKoin()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(condition: () -> Boolean) {
        // Unlike idleUntil, this ends with an assertion on one final check of the condition after
        // 300 rounds.
        repeat(300) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); if (condition()) return; Thread.sleep(10) }
        assertTrue("condition not met in time", condition())
    }

    /** Opens the editor as the picker's EDITPHOTO mode does, with one saved photo. */
    private fun start(): PhotoEditorActivity {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "photo.png")
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
            .let { bmp -> file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) } }
        val intent = Intent(RuntimeEnvironment.getApplication(), PhotoEditorActivity::class.java)
            .putStringArrayListExtra("key_list_path", arrayListOf(file.path))
        val activity = Robolectric.buildActivity(PhotoEditorActivity::class.java, intent).setup().get()
        // The photo loads asynchronously; slot 0 stays null until it is ready.
        waitFor { activity.getViewModel().bitmapManager.getBitmapAt(0) != null }
        return activity
    }

    private fun PhotoEditorActivity.open(type: NagivateType) {
        // Calls the menu's callback on the activity rather than tapping the bar, then idles so the
        // panel is added.
        onTextChanged(NavigateModel("", null, type)); idle()
    }

    /**
     * first() throws if container_bottom holds no child of that type, failing the test.
     */
    private inline fun <reified T> PhotoEditorActivity.panel(): T =
        findViewById<FrameLayout>(R.id.container_bottom).let { c ->
            (0 until c.childCount).map { c.getChildAt(it) }.filterIsInstance<T>().first()
        }

    @Test fun opensThePhotoAndFiltersAddsTextStickerAndBackground() {
        val activity = start()
        val vm = activity.getViewModel()

        activity.open(NagivateType.FILTER)
        val filter = EditorMenus.getFilterItems()[1]
        // Reports row 1 as the panel would; the view model should keep that filter for the photo.
        activity.panel<AdjustFilterView>().filterCallbackMain.onFilterChanged(1, filter)
        assertEquals(filter, vm.bitmapManager.getModelAt(false, 0).filter)

        activity.open(NagivateType.TEXT)
        assertTrue(activity.supportFragmentManager.fragments.any { it is TextFragment })

        activity.open(NagivateType.STICKER)
        // A sticker from local resources; after idle it becomes the one child of imgvwlayout.
        activity.panel<StickerView>().stickerCallbackMain
            .onResponse(MoreSticker("1", imgUrl = "sticker/1/sticker_1.webp", isLocalRes = true))
        idle()
        assertEquals(1, activity.findViewById<FrameLayout>(R.id.imgvwlayout).childCount)

        activity.open(NagivateType.BACKGROUND)
        val panel = activity.supportFragmentManager.fragments.filterIsInstance<BackgroundFragment>().single()
        // Blur strength 10; the background view should then have a drawable.
        panel.callback!!.onBlurChanged(null, 10, 0, false)
        assertNotNull(activity.findViewById<android.widget.ImageView>(R.id.img_bg).drawable)
    }

    @Test fun lightEffectIsKeptWithItsStrength() {
        val activity = start()
        activity.open(NagivateType.LIGHTFX)
        val light = EditorMenus.getLightFxBlendItems()[2]
        // Progress is set before selection, and the kept blend must carry both the name and 40.
        light.progress = 40
        activity.panel<BlendAdjustView>().blendCallback.onBlendSelected(2, light)
        val kept = activity.getViewModel().bitmapManager.getModelAt(false, 0).blend!!
        assertEquals(light.blendName, kept.blendName)
        assertEquals(40, kept.progress)
    }

    @Test fun drawingPanelHandsItsBrushToTheCanvas() {
        val activity = start()
        activity.open(NagivateType.DRAW)
        val panel = activity.panel<BrushPanelView>()
        // isRunning is true while the drawing panel is open and false after onDismiss.
        assertTrue(activity.getViewModel().isRunning)
        val brush = activity.findViewById<TVPhotoEdit>(R.id.tv_photo_edit).brushDrawingView!!
        // Panel and canvas share one brush object, and onFrameChanged reports the eraser change to
        // the canvas.
        assertSame(panel.brushObject, brush.brushObject)
        panel.brushObject.drawType = EditTool.ERASER
        panel.drawCallbackMain.onFrameChanged(panel.brushObject)
        assertEquals(EditTool.ERASER, brush.brushObject!!.drawType)
        panel.drawCallbackMain.onDismiss()
        assertFalse(activity.getViewModel().isRunning)
    }

    @Test fun photoMixAndMirrorResultsReplaceThePhoto() {
        val activity = start()
        // Photo mix and mirror go through the same loop: start for a result, receive a bitmap
        // back, replace the photo.
        for ((type, screen) in listOf(
            NagivateType.PHOTOMIX to PhotoMixEditorActivity::class.java,
            NagivateType.MIRROR to PhotoMirrorEditorActivity::class.java
        )) {
            activity.open(type)
            val started = shadowOf(activity).nextStartedActivityForResult
            assertEquals(screen.name, started.intent.component!!.className)
            // The editor puts the current photo in MainApplication's bitmap before starting the
            // other screen.
            assertNotNull(MainApplication.instance.bitmap)
            val edited = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888)
            // The other screen's output is read back from this same field.
            MainApplication.instance.bitmap = edited
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null)
            idle()
            // assertSame: the very object returned through MainApplication ends up in slot 0.
            assertSame(edited, activity.getViewModel().bitmapManager.getBitmapAt(0))
        }
    }

    @Test fun saveHandsTheCapturedPhotoToShare() {
        val activity = start()
        // Cleared first, so assertNotNull shows that save set the bitmap.
        MainApplication.instance.bitmap = null
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_save))
        // peek leaves the intent queued for the check below.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(ShareActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertNotNull(MainApplication.instance.bitmap)
    }

    /** Save draws the on-screen editor on the main thread only, as every other draw of it is. */
    @Test fun saveDrawsTheEditorOnTheMainThread() {
        val activity = start()
        // The probe is added to the editor canvas, and save must draw it only on the main thread.
        activity.findViewById<TVPhotoEdit>(R.id.tv_photo_edit).drawnOnTheMainThreadDuring {
            activity.onOptionsItemSelected(RoboMenuItem(R.id.action_save))
            waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        }
    }

    /** The loaded photo reaches the frame callback with its border added. */
    @Test fun theLoadedPhotoReachesTheFrameCallbackWithItsBorder() {
        val canvas = start().findViewById<TVPhotoEdit>(R.id.tv_photo_edit)
        val ready = canvas::callbackFrame.keepReadyBitmaps()
        EditPhotoBitmapCallback(canvas).onBitmapLoaded(Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888))
        // Two dp of border in pixels, truncated. At density 1.0 that is 2 px per side, so the
        // expected width is 60 + 4 = 64.
        val border = (2 * canvas.resources.displayMetrics.density).toInt()
        // Only the width is checked.
        assertEquals(60 + 2 * border, ready.single().width)
    }

}
