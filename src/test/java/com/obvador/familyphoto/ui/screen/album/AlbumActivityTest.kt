/*
 * Exercises AlbumActivity and ImagePreviewActivity against PNG files written through the
 * DeviceMedia test helper. saveCreations writes three files, each stamped with a time from at().
 * Loading is asynchronous, so openLoaded and waitUntil step the paused main looper until the
 * PhotoAdapter has items. itemAt scrolls a row into view before reading its holder. Deletions go
 * through a ConfirmDialog, which confirm() accepts, and they are checked both on disk and in the
 * reloaded list. setUp prepares DeviceMedia and resets the click guard. tearDown forgets the
 * FileProvider roots and stops Koin, so every test starts clean.
 */
package com.obvador.familyphoto.ui.screen.album

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.library.photo.frame.customview.dialog.ConfirmDialog
import com.obvador.familyphoto.R
import com.obvador.familyphoto.data.model.AlbumDate
import com.obvador.familyphoto.data.model.ImageItem
import com.obvador.familyphoto.ui.screen.MainActivity
import com.obvador.familyphoto.ui.screen.gallery.PhotoAdapter
import com.obvador.familyphoto.ui.screen.multiselector.DeviceMedia
import com.obvador.familyphoto.utils.BindingAdapters
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Date
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Home's album tile opens My creations: the PNGs the app saved under external storage/<image_path>. */
@RunWith(RobolectricTestRunner::class)
class AlbumActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Expected day headers are built with this pattern in the default locale and compared as
     * strings.
     */
    private val dayFormat = SimpleDateFormat("d MMM yyyy")
    /**
     * Calendar.set leaves the milliseconds from the current clock, and each call takes them
     * afresh, so two results can be a few milliseconds off a whole-hour gap. The day order used by
     * the tests is unaffected.
     */
    private fun at(day: Int, hour: Int) =
        Calendar.getInstance().apply { set(2024, Calendar.MARCH, day, hour, 0, 0) }.timeInMillis

    /**
     * Assigned only by saveCreations; a test that reads them without calling it fails on the
     * uninitialized lateinit.
     */
    private lateinit var newest: File
    private lateinit var second: File
    private lateinit var older: File

    @Before
    fun setUp() {
        DeviceMedia.setUp()
        BindingAdapters.lastClickTime = 0
    }

    @After
    fun tearDown() {
        DeviceMedia.forgetFileProviderRoots()
        org.koin.core.context.stopKoin()
    }

    /** Three saved creations: two on 10 March, one on 8 March. */
    private fun saveCreations() {
        // Writes into the folder named by the image_path resource, the one the album lists.
        val folder = app.getString(R.string.image_path)
        // The times set the order. FRAME_3 is latest, FRAME_2 is an hour earlier the same day, and
        // FRAME_1 falls two days before.
        newest = DeviceMedia.writeImage("$folder/FRAME_3.png", at(10, 12))
        second = DeviceMedia.writeImage("$folder/FRAME_2.png", at(10, 11))
        older = DeviceMedia.writeImage("$folder/FRAME_1.png", at(8, 12))
    }

    private fun waitUntil(condition: () -> Boolean) {
        // Each pass advances the paused clock 50 ms so posted and delayed tasks run, then checks,
        // then sleeps 10 ms for background threads. The loop gives up after 300 passes.
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            Thread.sleep(10)
        }
        fail("timed out")
    }

    /**
     * Returns once setup() is done, which may be before the album has loaded.
     */
    private fun open(): AlbumActivity = Robolectric.buildActivity(AlbumActivity::class.java).setup().get()

    private fun list(activity: Activity) = activity.findViewById<RecyclerView>(R.id.rv_library)
    /**
     * A null adapter, before loading finishes, reads as an empty list.
     */
    private fun items(activity: Activity) = (list(activity).adapter as PhotoAdapter?)?.allItem.orEmpty()
    private fun openLoaded(): AlbumActivity = open().also { a -> waitUntil { items(a).isNotEmpty() } }

    private fun RecyclerView.itemAt(position: Int): View {
        // A view holder exists only for rows that are laid out, so the row is scrolled in and
        // waited for first.
        scrollToPosition(position)
        waitUntil { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun tap(view: View) {
        // Moves the clock 1.1 s so the click lands past the one-second click guard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        view.performClick()
    }

    /**
     * Returns the dialog so the caller can still inspect it after the confirm click.
     */
    private fun confirm(): ConfirmDialog {
        val dialog = ShadowDialog.getLatestDialog() as ConfirmDialog
        dialog.findViewById<Button>(R.id.confirm_button).performClick()
        return dialog
    }

    @Test
    fun creationsAreListedNewestFirstUnderADateHeaderPerDay() {
        saveCreations()
        val activity = openLoaded()
        val day10 = dayFormat.format(Date(at(10, 12)))
        val day8 = dayFormat.format(Date(at(8, 12)))
        // For each day: a header, that day's images newest first, then a "Line" separator string.
        assertEquals(listOf(AlbumDate(day10), ImageItem(newest.absolutePath, day10), ImageItem(second.absolutePath, day10), "Line",
            AlbumDate(day8), ImageItem(older.absolutePath, day8), "Line"), items(activity))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.txt_empty).visibility)
    }

    @Test
    fun anEmptyFolderShowsTheEmptyText() {
        val activity = open()
        waitUntil { list(activity).adapter != null }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.txt_empty).visibility)
    }

    @Test
    fun aTapOpensThePreviewAtThatImageAndItSwipesThroughTheOthers() {
        saveCreations()
        val activity = openLoaded()
        // Row 2 is second, because row 0 is the day header. The preview therefore opens at image
        // index 1, and its images extra holds only the paths, without headers or lines.
        tap(list(activity).itemAt(2).findViewById(R.id.iv_photo))

        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ImagePreviewActivity::class.java.name, started.intent.component!!.className)
        assertEquals(1, started.intent.getIntExtra("pos", -1))
        assertEquals(listOf(newest, second, older).map { it.absolutePath }, started.intent.getStringArrayListExtra("images"))

        // Builds the preview from the captured intent, as the system would.
        val preview = Robolectric.buildActivity(ImagePreviewActivity::class.java, started.intent).setup().get()
        val pager = preview.findViewById<ViewPager>(R.id.viewpager)
        assertEquals(1, pager.currentItem)
        assertEquals(3, pager.adapter!!.count)
        pager.currentItem = 2
        assertEquals(2, pager.currentItem)
    }

    @Test
    fun selectingADayAndConfirmingDeletesItsFilesAndReloads() {
        saveCreations()
        val activity = openLoaded()
        // A long press on an image row turns on selection mode.
        list(activity).itemAt(1).findViewById<View>(R.id.iv_photo).performLongClick()

        // Delete with nothing selected shows only the noti_min_photo toast.
        activity.findViewById<View>(R.id.image_delete).performClick()
        assertEquals(app.getString(R.string.noti_min_photo), ShadowToast.getTextOfLatestToast())

        // Checking the header row selects both images of that day.
        list(activity).itemAt(0).findViewById<View>(R.id.check_box).performClick()
        activity.findViewById<View>(R.id.image_delete).performClick()
        val dialog = confirm()

        // Three items remain: the older day's header, its image and its line.
        waitUntil { items(activity).size == 3 }
        assertFalse(newest.exists())
        assertFalse(second.exists())
        assertTrue(older.exists())
        assertEquals(ImageItem(older.absolutePath, dayFormat.format(Date(at(8, 12)))), items(activity)[1])
        // After deleting, the same dialog's title switches to the deleted text.
        assertEquals(app.getString(R.string.deleted), dialog.findViewById<TextView>(R.id.confirm_title_text).text.toString())
    }

    @Test
    fun deletingADayDropsItsHeader() {
        saveCreations()
        val activity = openLoaded()
        var pruned: List<Any>? = null
        // observeForever needs no lifecycle owner. The observer snapshots the view model's items
        // at the moment deleteDone fires.
        activity.getViewModel().deleteDone.observeForever { pruned = activity.getViewModel().items.toList() }
        list(activity).itemAt(1).findViewById<View>(R.id.iv_photo).performLongClick()
        list(activity).itemAt(0).findViewById<View>(R.id.check_box).performClick()
        activity.findViewById<View>(R.id.image_delete).performClick()
        confirm()

        waitUntil { pruned != null }
        // Only the older day's header survives.
        assertEquals(listOf(dayFormat.format(Date(at(8, 12)))), pruned!!.filterIsInstance<AlbumDate>().map { it.path })
    }

    @Test
    fun selectedCreationsAreSharedTogether() {
        saveCreations()
        val activity = openLoaded()
        list(activity).itemAt(1).findViewById<View>(R.id.iv_photo).performLongClick()
        list(activity).itemAt(1).findViewById<View>(R.id.checkbox_selected).performClick()
        // Row 5 is the older image (header, two images, line, header, image), so the newest and
        // the older creations are picked.
        list(activity).itemAt(5).findViewById<View>(R.id.checkbox_selected).performClick()
        activity.findViewById<View>(R.id.image_share).performClick()

        val sent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.action)
        // Shared as file Uris, in list order.
        assertEquals(listOf(Uri.fromFile(newest), Uri.fromFile(older)), sent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM))
    }

    /**
     * Builds the preview directly from an intent that starts at position 0, without going through
     * the album.
     */
    private fun preview(vararg images: File) = Robolectric.buildActivity(ImagePreviewActivity::class.java,
        Intent(app, ImagePreviewActivity::class.java).putExtra("pos", 0).putExtra("IS_TAB", 0)
            .putStringArrayListExtra("images", ArrayList(images.map { it.absolutePath }))).setup().get()

    @Test
    fun thePreviewSharesSetsAsWallpaperDeletesAndGoesHome() {
        saveCreations()
        val activity = preview(newest, second)

        tap(activity.findViewById(R.id.ic_share))
        // Share goes through a chooser, so the real share intent is read from its EXTRA_INTENT.
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals(Uri.fromFile(newest), share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))

        tap(activity.findViewById(R.id.iv_wallpaper))
        val attach = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.action)
        // The wallpaper intent carries a content Uri under the app's own FileProvider authority,
        // not a file Uri.
        assertEquals("${app.packageName}.provider", attach.data!!.authority)
        assertEquals("image/jpeg", attach.type)

        // Deletes the page on screen, the newest, after confirmation.
        tap(activity.findViewById(R.id.ic_delete))
        confirm()
        assertFalse(newest.exists())
        assertEquals(1, activity.findViewById<ViewPager>(R.id.viewpager).adapter!!.count)
        // Sets RESULT_OK for the caller once a file has gone.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)

        shadowOf(activity).clickMenuItem(R.id.action_home)
        val home = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        // Home reopens MainActivity with CLEAR_TOP and the show-main extra.
        assertTrue(home.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        assertTrue(home.getBooleanExtra(MainActivity.EXTRA_SHOW_MAIN, false))
    }

    @Test
    fun deletingTheLastPreviewedCreationReturnsToTheAlbum() {
        saveCreations()
        val activity = preview(older)
        // txt_delete, like ic_delete above, starts the confirmed delete.
        tap(activity.findViewById(R.id.txt_delete))
        confirm()

        assertFalse(older.exists())
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // With the only image gone, the preview starts AlbumActivity and finishes itself.
        assertEquals(AlbumActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
