/*
 * Drives FramePickerActivity under Robolectric against a local frame server bound to a free port.
 * It checks the Favorites list, the Online category spinner with paging, the no-connection retry,
 * and how the online adapter keeps its ad. Each test points the resource-based server settings at
 * that port through SettingsShadow before any activity is built. Server replies land on other
 * threads, so every check goes through waitUntil, which advances the main looper's clock in steps
 * until a condition holds. Taps are read back through sentBundle, and tearDown stops the server
 * and Koin so the next test starts fresh.
 */
package com.obvador.familyphoto.ui.screen.framepicker

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.ads.formats.NativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.obvador.familyphoto.MainApplication
import com.obvador.familyphoto.R
import com.obvador.familyphoto.data.model.Frame
import com.obvador.familyphoto.data.remote.response.MoreFrame
import com.obvador.familyphoto.source.repository.FrameRepository
import com.obvador.familyphoto.ui.screen.frame.PlayFrameActivity
import com.obvador.familyphoto.ui.screen.framepicker.adapter.FrameAdapter
import com.obvador.familyphoto.ui.screen.framepicker.adapter.MoreFrameAdapter
import com.obvador.familyphoto.ui.screen.share.ShareActivity
import com.obvador.familyphoto.utils.BindingAdapters
import frameserver.FrameServer
import java.net.ServerSocket
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Home's frame tile opens FramePickerActivity; the Online tab talks to the stand-in frame server on a free port. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SettingsShadow::class])
class FramePickerActivityTest {
    /**
     * Opening a ServerSocket on port 0 lets the system pick a free port; use closes the socket at
     * once, so FrameServer.start can bind the same number later.
     */
    private val port = ServerSocket(0).use { it.localPort }
    private val base = "http://127.0.0.1:$port/"

    @Before
    fun setUp() {
        // Must run before the activity is built, since both server URLs resolve through the
        // shadowed Resources.getText that reads the map filled here.
        SettingsShadow.pointAt(base)
        // lastClickTime is static and outlives a test, so it is zeroed to keep an earlier test's
        // click time from affecting this test's taps.
        BindingAdapters.lastClickTime = 0
        // A spinner selection lays out and reports the selected view, as on a device.
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
    }

    @After
    fun tearDown() {
        FrameServer.stop()
        // Koin's GlobalContext is global; stopping it lets the next test's application start its
        // own.
        org.koin.core.context.stopKoin()
    }

    /**
     * Inserts the frame straight into the repository taken from Koin, bypassing the UI.
     * runBlocking waits for the suspend insert, so the row exists before the activity opens.
     */
    private fun saveFrame(name: String) = runBlocking {
        GlobalContext.get().get<FrameRepository>()
            .insertFrame(Frame("$name.png", "${base}thumbs/$name.png", null, "${base}images/$name.png", 2, name))
    }

    /** Saves frame [id] as the app does: the editor hands the server's frame to Share, which keeps it. */
    private fun saveThroughShare(id: String) {
        val repository = GlobalContext.get().get<FrameRepository>()
        // Reads page 0 of frames through the repository and keeps the one with this id; single
        // fails when none or several match.
        val frame = runBlocking { repository.getAllFrames(0) }.frames.single { it.id == id }
        // A 20x20 bitmap goes into MainApplication.sInstance.bitmap before ShareActivity is set
        // up, as the editor would leave it.
        MainApplication.sInstance.bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)
        val intent = Intent(RuntimeEnvironment.getApplication(), ShareActivity::class.java)
            .putExtra("key_bundle_share_frame", Bundle().apply { putParcelable("key_frame", frame) })
        Robolectric.buildActivity(ShareActivity::class.java, intent).setup()
        // The save is confirmed by polling getFrameByUrl with the frame's imageUrl until it
        // returns non-null; imageUrl!! assumes the server frame has one.
        waitUntil { runBlocking { repository.getFrameByUrl(frame.imageUrl!!) } != null }
    }

    /**
     * setup() runs create, start, postCreate, resume and visible, so the returned activity has its
     * views attached and laid out.
     */
    private fun open() = Robolectric.buildActivity(FramePickerActivity::class.java).setup().get()

    /** Runs the main looper (and its clock) until the condition holds; network replies arrive on other threads. */
    private fun waitUntil(condition: () -> Boolean) {
        // At most 300 rounds of 50 ms looper time plus a 10 ms real sleep, i.e. 15 s of simulated
        // time and at least 3 s of wall time before failing.
        repeat(300) {
            // idleFor moves the paused main looper's clock forward, running delayed posts; the
            // sleep gives background threads real time to deliver.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            Thread.sleep(10)
        }
        fail("timed out")
    }

    private fun RecyclerView.itemAt(position: Int): View {
        // RecyclerView binds holders only for positions it lays out, so it scrolls first and then
        // waits for the holder at that adapter position.
        scrollToPosition(position)
        waitUntil { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun sentBundle(activity: FramePickerActivity): android.os.Bundle {
        var intent: Intent? = null
        // nextStartedActivity removes the intent from the queue, so the first non-null value is
        // captured into intent.
        waitUntil { shadowOf(activity).nextStartedActivity?.also { intent = it } != null }
        assertEquals(PlayFrameActivity::class.java.name, intent!!.component!!.className)
        assertNotNull("declared, as a device needs", activity.packageManager.resolveActivity(intent!!, 0))
        // The frame, favorite flag and category travel inside the key_bundle_frame bundle extra,
        // not as top-level extras.
        return intent!!.getBundleExtra("key_bundle_frame")!!
    }

    @Test
    fun favoritesListTheBundledAndSavedFramesAndATapOpensOneAsFavorite() {
        saveFrame("love_1")
        val activity = open()
        val list = activity.findViewById<RecyclerView>(R.id.rv_frame)
        // 16 items are the bundled frames plus the one saved above: local_1.webp comes first and
        // the saved love_1 last, at index 15.
        waitUntil { list.adapter!!.itemCount == 16 }
        val frames = (list.adapter as FrameAdapter).items!!.map { it as MoreFrame }
        assertEquals("local_1.webp", frames[0].name)
        assertEquals("${base}thumbs/love_1.png", frames[15].imageThumbnail)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // The click goes to the iv_frame child inside the row, not to the row itself.
        list.itemAt(15).findViewById<View>(R.id.iv_frame).performClick()

        val bundle = sentBundle(activity)
        assertEquals("love_1.png", bundle.getParcelable<MoreFrame>("key_frame")!!.name)
        // A tap from the Favorites tab sets is_favorite_frame true; the online tap below expects
        // false.
        assertTrue(bundle.getBoolean("is_favorite_frame"))
    }

    @Test
    fun aLoadEndedOnThisLayoutWithoutContainerLeavesTheWindowTouchable() {
        val activity = open()
        activity.getViewModel().startPreparing()
        activity.getViewModel().stopPreparing()
        // Masking the window flags with FLAG_NOT_TOUCHABLE gives 0 only when that flag is cleared.
        assertEquals(0, activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    @Test
    fun onlineListsCategoriesPagesFramesAndATapOpensOneWithItsCategory() {
        // The server must be up before saveThroughShare, which fetches frame 302 from it.
        FrameServer.start(port)
        saveThroughShare("302")
        val activity = open()
        // ViewPager page 1 is the Online tab.
        activity.findViewById<ViewPager>(R.id.viewpager).currentItem = 1
        val spinner = activity.findViewById<Spinner>(R.id.spinner_category)
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        val frames = { (list.adapter as MoreFrameAdapter).items.orEmpty().map { (it as MoreFrame).id } }

        // The 10003 category comes first and is chosen at once; "all" comes last.
        waitUntil { frames().size == 40 }
        assertEquals("301", frames()[0])
        // Labels read name(count); All's 53 is the sum of the others, 42 + 4 + 4 + 3.
        assertEquals(listOf("Birthday(42)", "Love(4)", "Family(4)", "Holiday(3)", "All(53)"),
            (0 until spinner.adapter.count).map { (spinner.adapter.getView(it, null, spinner) as TextView).text.toString() })

        // A saved frame is marked and can't be tapped.
        val saved = list.itemAt(1)
        // Frame 302, saved through Share, sits at position 1 and shows the iv_downloaded marker.
        assertEquals(View.VISIBLE, saved.findViewById<View>(R.id.iv_downloaded).visibility)
        saved.performClick()
        assertNull(shadowOf(activity).nextStartedActivity)

        list.scrollToPosition(39)
        // Scrolling to the last loaded row, 39, fetches the next page: Birthday's 42 frames arrive
        // as 40, then 2 more.
        waitUntil { frames().size == 42 }

        // Entry 1 is Love, whose four frames are 201 to 204.
        spinner.setSelection(1)
        waitUntil { frames() == listOf("201", "202", "203", "204") }

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // Position 2 in Love's list is frame 203.
        list.itemAt(2).performClick()
        val bundle = sentBundle(activity)
        assertEquals("203", bundle.getParcelable<MoreFrame>("key_frame")!!.id)
        // category_frame carries the category id as a string, "2" for Love.
        assertEquals("2", bundle.getString("category_frame"))
        assertFalse(bundle.getBoolean("is_favorite_frame"))
    }

    @Test
    fun onlineAllListsEveryCategoryAndATapSendsNoCategory() {
        FrameServer.start(port)
        val activity = open()
        activity.findViewById<ViewPager>(R.id.viewpager).currentItem = 1
        val spinner = activity.findViewById<Spinner>(R.id.spinner_category)
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        val frames = { (list.adapter as MoreFrameAdapter).items.orEmpty().map { (it as MoreFrame).id } }
        waitUntil { frames().size == 40 }

        // Entry 4 is All, the last in the spinner.
        spinner.setSelection(4)
        waitUntil { frames().firstOrNull() == "101" }
        // All holds 53 frames but its first page is also 40 long.
        assertEquals(40, frames().size)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        list.itemAt(0).performClick()
        // With All selected the category extra is an empty string, not absent.
        assertEquals("", sentBundle(activity).getString("category_frame"))
    }

    @Test
    fun onlineWithTheServerDownOffersTryAgainWhichLoadsOnceItIsUp() {
        val activity = open()
        val noConnection = activity.findViewById<View>(R.id.dialog_frame)
        val spinner = activity.findViewById<Spinner>(R.id.spinner_category)
        // With no server, the no-connection view shows and the spinner gets no adapter, as
        // categories never loaded.
        waitUntil { noConnection.visibility == View.VISIBLE }
        assertNull(spinner.adapter)

        // The server starts on the same port fixed in setUp, so the retry reaches it without
        // reconfiguring URLs.
        FrameServer.start(port)
        activity.findViewById<View>(R.id.btn_try_again).performClick()

        // Five spinner entries means four categories plus All have loaded.
        waitUntil { noConnection.visibility == View.GONE && spinner.adapter?.count == 5 }
    }

    /** The ad the Online list already shows stays, at the end, when a category with fewer than three frames loads. */
    @Test
    fun aShorterFrameListKeepsTheLoadedAdAtItsEnd() {
        // The adapter is built alone, outside any activity, with a listener that ignores taps.
        val adapter = MoreFrameAdapter(object : MoreFrameAdapter.OnMoreFrameClickListener {
            override fun onMoreFrameSelected(moreFrame: MoreFrame) {}
        })
        // A UnifiedNativeAd subclass returning null content is enough to occupy a list slot.
        val ad = object : UnifiedNativeAd() {
            override fun getHeadline(): String? = null
            override fun getBody(): String? = null
            override fun getCallToAction(): String? = null
            override fun getAdvertiser(): String? = null
            override fun getIcon(): NativeAd.Image? = null
        }
        adapter.setData((1..4).map { MoreFrame("$it", isDownload = 0) }, emptyList(), arrayListOf())
        adapter.addAd(ad)
        val shorter = listOf(MoreFrame("5", isDownload = 0), MoreFrame("6", isDownload = 0))
        // Replacing four frames with two must leave the ad after them: items become [5, 6, ad].
        adapter.setData(shorter, emptyList(), arrayListOf())
        assertEquals(shorter + ad, adapter.items)
    }
}
