/*
 * Robolectric tests for the brush screen that cuts a person out of a photo. Each test writes a 60
 * × 60 green PNG to the cache, opens the screen on that path with a choose type, and draws on the
 * brush view with synthetic touch events. Bottom-bar actions go through the activity's
 * onDrawAction, using items taken from the bar's own function list. Save is checked by what it
 * starts or returns, and by the held bitmap on MainApplication that carries the cut onward. The
 * choose type decides whether save shows a dialog or finishes with a result.
 */
package com.obvador.familyphoto.ui.screen.cutout

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.alexvasilkov.gestures.views.GestureFrameLayout
import com.obvador.familyphoto.MainApplication
import com.obvador.familyphoto.R
import com.obvador.familyphoto.common.enums.CutoutChooseType
import com.obvador.familyphoto.data.model.`object`.model.DrawNavigateType
import com.obvador.familyphoto.image.cutout.CutoutType
import com.obvador.familyphoto.ui.customview.CutoutView
import com.obvador.familyphoto.ui.customview.adjust.DrawView
import com.obvador.familyphoto.ui.screen.cutout.choose.CutoutChooseActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Jobs 2 and 3 (add a person): brush over the person, erase, undo, redo, save; the cut goes on. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CutoutChooseActivityTest {
    @After fun tearDown() = stopKoin()

    /**
     * Same polling as the other cutout tests: up to 250 rounds of a 20 ms real sleep and a 50 ms
     * advance of the main looper, then a final assertion.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(250) { if (condition()) return; Thread.sleep(20); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
        assertTrue("condition not met in time", condition())
    }

    private fun open(type: CutoutChooseType): CutoutChooseActivity {
        // The PNG is written at full quality into the app cache so the screen decodes a real file.
        // Green on every pixel lets the cut be checked by colour.
        val photo = File(MainApplication.sInstance.cacheDir, "person.png")
        Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }
            .compress(Bitmap.CompressFormat.PNG, 100, photo.outputStream())
        val intent = Intent().putStringArrayListExtra("key_list_path", arrayListOf(photo.path))
            .putExtra("cutout_choose_type", type)
        return Robolectric.buildActivity(CutoutChooseActivity::class.java, intent).setup().get()
    }

    /**
     * One short horizontal stroke: down at (x, y), a move 20 px right, and up at the end point,
     * all sharing t as the gesture's down time. With x at the view's centre minus 10, the stroke
     * runs from 10 px left of centre to 10 px right of it, across the centre.
     */
    private fun stroke(view: View, x: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + 20, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + 20, y, 0))
    }

    /**
     * Finds the DrawView in the bottom container and passes the first function of the requested
     * type to onDrawAction; first throws if the bar has no such item.
     */
    private fun menu(activity: CutoutChooseActivity, type: DrawNavigateType) {
        val bar = activity.findViewById<FrameLayout>(R.id.container_bottom_navigate).getChildAt(0) as DrawView
        activity.onDrawAction(bar.listFunction.first { it.type == type })
    }

    @Test fun brushedPersonIsCutAndPlacedInsideAScene() {
        val activity = open(CutoutChooseType.CAN_CHOOSE_TYPE)
        val cutoutView = activity.findViewById<CutoutView>(R.id.cutout_view)
        val brush = cutoutView.brushDrawingView!!
        // A non-null cut is taken as the sign that the photo is loaded and ready for brushing.
        waitFor { brush.getCutoutBitmap(CutoutType.CUT_INSIDE) != null }

        // Nothing brushed yet: saving says so and stays here.
        shadowOf(activity).clickMenuItem(R.id.action_save)
        // Save first shows a dialog. btn_option_1 is the choice that goes on to cut, here with
        // nothing brushed.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_option_1).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.msg_cutout_empty) }

        // Zoom hands the touches to the zoom view; the brush takes them back.
        val zoom = activity.findViewById<GestureFrameLayout>(R.id.gestureView).controller.settings
        menu(activity, DrawNavigateType.ZOOM)
        assertTrue(zoom.isZoomEnabled && zoom.isPanEnabled)
        menu(activity, DrawNavigateType.CUT)
        // CUT turns both zoom and pan off again, so the strokes below reach the brush instead of
        // moving the photo.
        assertFalse(zoom.isZoomEnabled || zoom.isPanEnabled)

        val mid = cutoutView.height / 2f
        stroke(brush, cutoutView.width / 2f - 10, mid)
        // The eraser stroke retraces the brushed path exactly, so while it stands the centre is
        // cleared.
        menu(activity, DrawNavigateType.ERASER)
        stroke(brush, cutoutView.width / 2f - 10, mid)
        // UNDO removes the eraser stroke, REDO restores it, and the second UNDO removes it again,
        // leaving only the brush stroke. This checks that undo still works after a redo.
        menu(activity, DrawNavigateType.UNDO)
        menu(activity, DrawNavigateType.REDO)
        menu(activity, DrawNavigateType.UNDO)
        // After undoing the eraser the brushed part is kept, in the photo's own colour.
        val cut = brush.getCutoutBitmap(CutoutType.CUT_INSIDE)!!
        // The brushed centre keeps the photo's green, while the unbrushed corner (0, 0) stays
        // transparent.
        assertEquals(Color.GREEN, cut.getPixel(cut.width / 2, cut.height / 2))
        assertEquals(Color.TRANSPARENT, cut.getPixel(0, 0))

        // The second save takes the same dialog option and, with a stroke present, starts
        // CutoutActivity instead of showing the toast.
        shadowOf(activity).clickMenuItem(R.id.action_save)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_option_1).performClick()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(CutoutActivity::class.java.name, next.component!!.className)
        assertEquals(CutoutType.CUT_INSIDE, next.getSerializableExtra("key_cutout_type"))
        val held = MainApplication.instance.bitmap!!
        // Only the centre pixel is checked: a non-transparent value means the brushed person, not
        // an empty cut, was handed on.
        assertNotEquals(Color.TRANSPARENT, held.getPixel(held.width / 2, held.height / 2))
    }

    @Test fun anotherPersonGoesBackWithoutTheInsideOutsideChoice() {
        // With CANT_CHOOSE_TYPE, save shows no dialog. It finishes with RESULT_OK and leaves the
        // cut in the held bitmap, which is how CutoutActivity's CUTOUTADDIMAGE result receives the
        // person.
        val activity = open(CutoutChooseType.CANT_CHOOSE_TYPE)
        val cutoutView = activity.findViewById<CutoutView>(R.id.cutout_view)
        val brush = cutoutView.brushDrawingView!!
        // Waits with CUT_ADD_MORE, the cut type used when a person is added to an existing scene.
        waitFor { brush.getCutoutBitmap(CutoutType.CUT_ADD_MORE) != null }
        stroke(brush, cutoutView.width / 2f - 10, cutoutView.height / 2f)

        shadowOf(activity).clickMenuItem(R.id.action_save)
        waitFor { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val held = MainApplication.sInstance.bitmap!!
        assertNotEquals(Color.TRANSPARENT, held.getPixel(held.width / 2, held.height / 2))
    }
}
