/*
 * Drives MainActivity under Robolectric. Each test builds it through start(), which seeds the
 * secure settings, resets the shared click guard and then idles the main looper so work posted
 * during startup runs. Tests write the app's preferences through prefs beforehand to choose which
 * dialog the back press shows, and they read those preferences afterwards to check what the dialog
 * buttons stored. waitFor polls for data that Room delivers from its own threads. Koin is stopped
 * after every test so the next activity start begins with a fresh container.
 */
package com.obvador.familyphoto.ui.screen

import android.app.Dialog
import android.content.Context
import android.os.Looper
import android.provider.Settings
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.obvador.familyphoto.R
import com.obvador.familyphoto.data.model.Frame
import com.obvador.familyphoto.source.repository.FrameRepository
import com.obvador.familyphoto.ui.screen.album.AlbumActivity
import com.obvador.familyphoto.ui.screen.autoscroll.HomeFragment
import com.obvador.familyphoto.ui.screen.cutout.cuoutpicker.CutoutPickerActivity
import com.obvador.familyphoto.ui.screen.frame.PlayFrameActivity
import com.obvador.familyphoto.ui.screen.framepicker.FramePickerActivity
import com.obvador.familyphoto.ui.screen.multiselector.MultiselectorActivity
import com.obvador.familyphoto.ui.screen.multiselector.ScreenType
import com.obvador.familyphoto.utils.BindingAdapters
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Ends the Koin container the application started, so each test's application starts its own.
     */
    @After fun tearDown() = stopKoin()

    /**
     * A getter, so every read or write goes to the preferences of the current test's application.
     * MainActivity's rating logic reads these same keys.
     */
    private val prefs get() = RuntimeEnvironment.getApplication()
        .getSharedPreferences("com.obvador.familyphoto", Context.MODE_PRIVATE)

    /** A device has an ANDROID_ID, which MainActivity reads; Robolectric's settings have none. */
    private fun start(): MainActivity {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
        BindingAdapters.lastClickTime = 0 // the click guard's time outlives a test; the clock starts again
        // setup() drives create, start and resume. The extra idle runs what those steps posted to
        // the paused main looper, such as fragment transactions.
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
    }

    /**
     * Runs every task already due on the paused main looper without moving its clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Room answers on its own threads: let them finish, then run what they posted. */
    private fun waitFor(condition: () -> Boolean) {
        // Up to 200 polls 20 ms apart, about four seconds. The sleep gives the background threads
        // real time to work, and idle() then delivers what they posted to the main thread.
        repeat(200) { if (condition()) return; Thread.sleep(20); idle() }
        // After the last poll, a false condition fails with a named message instead of letting the
        // test pass silently.
        assertTrue("condition not met in time", condition())
    }

    @Test fun opensOnHomeWithTilesCarouselAndFrames() {
        // Saved before the activity starts, so the frame strip's first load already includes it.
        val saved = Frame("frame_local_1.png", "/saved/thumb.png", null, "/saved/mask.png", 2, "saved")
        runBlocking { GlobalContext.get().get<FrameRepository>().insertFrame(saved) }
        val activity = start()

        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is HomeFragment)
        for (id in listOf(R.id.cv_frame, R.id.cv_album, R.id.cv_editor, R.id.cv_freestyle, R.id.cv_cutout)) {
            assertEquals(View.VISIBLE, activity.findViewById<View>(id).visibility)
        }
        val carousel = activity.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.view_pager2)
        // The cover carousel is expected to hold exactly three pages.
        assertEquals(3, carousel.adapter!!.itemCount)
        val frames = activity.findViewById<RecyclerView>(R.id.rv_frame)
        // Waits for 16 rows. The inserted frame adds one to the rows the strip shows on its own,
        // which the strip test below, with nothing saved, waits to see reach at least 15.
        waitFor { frames.adapter?.itemCount == 16 }
    }

    @Test fun eachTileStartsItsScreenAfterTheAdHelper() {
        val activity = start()
        val expected = listOf(
            R.id.cv_frame to FramePickerActivity::class.java,
            R.id.cv_album to AlbumActivity::class.java,
            R.id.cv_editor to MultiselectorActivity::class.java,
            R.id.cv_freestyle to MultiselectorActivity::class.java,
            R.id.cv_cutout to CutoutPickerActivity::class.java
        )
        // Tiles are clicked in order. nextStartedActivity consumes one recorded intent per call,
        // so started lines up index by index with expected.
        val started = expected.map { (tile, _) ->
            activity.findViewById<View>(tile).performClick()
            // The click's start is posted rather than made at once, so the looper must run before
            // the intent is read.
            idle()
            shadowOf(activity).nextStartedActivity
        }
        expected.zip(started).forEach { (e, intent) -> assertEquals(e.second.name, intent.component!!.className) }
        // Editor and freestyle both open MultiselectorActivity; only the SCREEN_TYPE extra tells
        // the two apart.
        assertEquals(ScreenType.FRAME, started[0].getSerializableExtra("SCREEN_TYPE"))
        assertEquals(ScreenType.EDITPHOTO, started[2].getSerializableExtra("SCREEN_TYPE"))
        assertEquals(ScreenType.FREESTYLE, started[3].getSerializableExtra("SCREEN_TYPE"))
    }

    @Test fun aFrameFromTheStripOpensTheFrameEditorAsFavorite() {
        val activity = start()
        val frames = activity.findViewById<RecyclerView>(R.id.rv_frame)
        waitFor { (frames.adapter?.itemCount ?: 0) >= 15 }
        // Gives the list a fixed size and lays it out so that position 0 gets a bound view holder
        // to click.
        frames.measure(0, 0); frames.layout(0, 0, 1000, 400)
        // Moves the clock two seconds past the click guard's last recorded time, which start()
        // reset to zero, so the click is not dropped as a repeat.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        frames.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_frame).performClick()
        idle()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(PlayFrameActivity::class.java.name, intent.component!!.className)
        // resolveActivity returns null unless the manifest declares PlayFrameActivity.
        assertNotNull("declared, as a device needs", activity.packageManager.resolveActivity(intent, 0))
        val bundle = intent.getBundleExtra("key_bundle_frame")!!
        assertTrue(bundle.getBoolean("is_favorite_frame"))
        assertNotNull(bundle.getParcelable<com.obvador.familyphoto.data.remote.response.MoreFrame>("key_frame"))
    }

    @Test fun backShowsTheExitDialogOnceRated_yesEndsNoStays() {
        // A stored RATING_NUMBER of 5 counts as already rated, so back goes straight to the exit
        // dialog.
        prefs.edit().putInt("RATING_NUMBER", 5).commit()
        val activity = start()
        activity.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // No only dismisses the dialog; the activity stays open.
        dialog.findViewById<View>(R.id.tv_no).performClick()
        assertFalse(dialog.isShowing)
        assertFalse(activity.isFinishing)

        activity.onBackPressed()
        // Clicks through the dialog reference taken before the first No.
        dialog.findViewById<View>(R.id.tv_yes).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test fun backAsksForARatingFirst_laterAndNeverWriteTheirPreferences() {
        // With no rating stored, the first back press offers the rating dialog.
        var activity = start()
        activity.onBackPressed()
        var dialog: Dialog = ShadowDialog.getLatestDialog()
        assertNotNull(dialog.findViewById(R.id.btn_evaluate))
        dialog.findViewById<View>(R.id.btn_later).performClick()
        // Later records a timestamp in TIME_RATE_FIRST and also finishes the activity.
        assertTrue(prefs.getLong("TIME_RATE_FIRST", 0) > 0)
        assertTrue(activity.isFinishing)

        // Asked again within the week: the exit dialog shows instead.
        activity = start()
        activity.onBackPressed()
        dialog = ShadowDialog.getLatestDialog()
        assertNotNull(dialog.findViewById(R.id.tv_yes))

        // Zeroing the stored time makes the rating prompt due again on the next back press.
        prefs.edit().putLong("TIME_RATE_FIRST", 0).commit()
        activity = start()
        activity.onBackPressed()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_never).performClick()
        // Never stores 5, the same value the test above uses to mean already rated.
        assertEquals(5, prefs.getInt("RATING_NUMBER", 0))
    }
}
