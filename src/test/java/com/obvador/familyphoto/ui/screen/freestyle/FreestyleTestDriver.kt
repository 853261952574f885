/*
 * Helpers for Robolectric tests of FreeStyleActivity. They write colour-coded PNGs into the app
 * cache and launch the editor with those paths. They then drive it from the test thread by
 * stepping the paused main looper. Nearly every helper blocks in idleUntil, which alternates
 * virtual looper time with a short real sleep so work on other threads can post back. A test
 * usually goes photo, openFreestyle, menu and shownPanel, then save, and inspects the returned
 * bitmap with colours or isCentredOn.
 */
package com.obvador.familyphoto.ui.screen.freestyle

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.obvador.familyphoto.MainApplication
import com.obvador.familyphoto.R
import com.obvador.familyphoto.data.model.`object`.model.NagivateType
import com.obvador.familyphoto.ui.customview.adjust.NavigateView
import com.obvador.familyphoto.ui.customview.StickerViewEdit
import com.obvador.familyphoto.ui.customview.template.TVFreeStyle
import com.obvador.familyphoto.ui.screen.share.ShareActivity
import java.io.File
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.abs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

// What the tests that drive the freestyle editor share: photo files, opening the editor as the picker
// does, waiting on the main looper, and the bottom menu.

/** Runs the main looper until [condition] holds, letting the editor's background work go on between steps. */
internal fun idleUntil(condition: () -> Boolean) {
    // Each of the 300 rounds advances the paused looper by 50 ms of virtual time before checking.
    // The wait fails after about 15 s of looper time and at least 9 s of real time. The condition
    // is checked only after idling, so one that already holds still costs one step.
    repeat(300) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (condition()) return
        // The real sleep gives background threads time to finish and post their results before the
        // next idle runs them.
        Thread.sleep(30)
    }
    fail("timed out")
}

/** A photo file of one colour, its top-left quarter in [corner]. */
internal fun photo(name: String, color: Int, corner: Int = color, w: Int = 200, h: Int = 150): String {
    val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
    // Paints x in [0, w/2) and y in [0, h/2). With the defaults of 200×150 that is a 100×75 block.
    // When corner is left equal to color, the photo is one flat colour.
    for (x in 0 until w / 2) for (y in 0 until h / 2) bmp.setPixel(x, y, corner)
    // The file is named after name, so a second photo with the same name overwrites the first in
    // the cache.
    val file = File(RuntimeEnvironment.getApplication().cacheDir, "$name.png")
    // PNG is lossless, so opaque colours read back from the file exactly as written.
    file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return file.absolutePath
}

/** Starts the editor with [paths] in key_list_path, as the picker does, and waits until each photo is on the canvas. */
internal fun openFreestyle(paths: List<String>): ActivityController<FreeStyleActivity> {
    val app = RuntimeEnvironment.getApplication()
    // putStringArrayListExtra takes only an ArrayList, hence the copy of paths.
    val intent = Intent(app, FreeStyleActivity::class.java).putStringArrayListExtra("key_list_path", ArrayList(paths))
    val controller = Robolectric.buildActivity(FreeStyleActivity::class.java, intent).setup()
    val canvas = controller.get().findViewById<TVFreeStyle>(R.id.tv_freestyle)
    // Done when the non-null entries of listStickerView equal the number of paths. An empty paths
    // list passes after the first idle.
    idleUntil { canvas.listStickerView.count { it != null } == paths.size }
    return controller
}

/**
 * Depth-first search in child order. A view that matches is returned without searching its own
 * children, so same-type views nested inside a match are not listed.
 */
internal fun <T : View> View.find(type: Class<T>): List<T> = when {
    type.isInstance(this) -> listOf(type.cast(this)!!)
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).find(type) }
    else -> emptyList()
}

/** The panel of that type once it is on screen. */
internal inline fun <reified T : View> Activity.shownPanel(): T {
    var found: T? = null
    // Only a view whose isShown is true counts, which needs it and all its ancestors visible.
    // Hidden panels of the same type are skipped, and the first shown one in tree order wins.
    idleUntil { window.decorView.find(T::class.java).firstOrNull { it.isShown }?.also { found = it } != null }
    // found is set in the same lambda that ends the wait, so it is non-null here. A timeout fails
    // the test before this line.
    return found!!
}

/** Taps the view with that id in row [index] of the list. */
internal fun RecyclerView.tap(index: Int, id: Int) {
    // RecyclerView binds only rows near the visible range. Scrolling and waiting for a holder
    // makes the row exist before the click.
    scrollToPosition(index)
    idleUntil { findViewHolderForAdapterPosition(index) != null }
    findViewHolderForAdapterPosition(index)!!.itemView.findViewById<View>(id).performClick()
    // Runs whatever the click posted to the main thread before returning.
    shadowOf(Looper.getMainLooper()).idle()
}

/** Taps Save, as the user does, and returns the picture handed to Share. */
internal fun FreeStyleActivity.save(): Bitmap {
    // Past the one-second guard against repeated save taps.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    // clickMenuItem passes a menu item with this id to the activity's options-item handling.
    shadowOf(this).clickMenuItem(R.id.action_save)
    var share: Intent? = null
    // nextStartedActivity removes the intent from Robolectric's queue, so it is kept in share as
    // soon as it appears.
    idleUntil { shadowOf(this).nextStartedActivity?.also { share = it } != null }
    assertEquals(ShareActivity::class.java.name, share!!.component!!.className)
    // The saved picture is read from the application singleton's bitmap field, not from the
    // Intent. The !! fails the test if Save left it null.
    return MainApplication.sInstance.bitmap!!
}

/** The colours seen in the picture, every fourth pixel each way. */
internal fun Bitmap.colours(): Set<Int> =
    (0 until width step 4).flatMap { x -> (0 until height step 4).map { y -> getPixel(x, y) } }.toSet()

/** Whether the middle of the sticker's picture is at the middle of [canvas], to the pixel. */
internal fun StickerViewEdit.isCentredOn(canvas: View): Boolean {
    // Maps the bitmap's centre through stickerMatrix into canvas coordinates. For a 200×150 photo
    // the point (100, 75) must land within 1 px of the canvas centre on both axes.
    val c = floatArrayOf(stickerBitmap.width / 2f, stickerBitmap.height / 2f)
    stickerMatrix.mapPoints(c)
    return abs(c[0] - canvas.width / 2f) < 1 && abs(c[1] - canvas.height / 2f) < 1
}

/** Taps the bottom-menu entry of that type, as the user does. */
internal fun FreeStyleActivity.menu(type: NagivateType) {
    var bar: NavigateView? = null
    idleUntil { window.decorView.find(NavigateView::class.java).firstOrNull { it.isShown }?.also { bar = it } != null }
    // indexOfFirst gives -1 when the bar has no entry of that type. The wait for a holder at -1
    // then times out and fails the test.
    val index = bar!!.listFunction.indexOfFirst { it.type == type }
    bar!!.rv_bottom.scrollToPosition(index)
    idleUntil { bar!!.rv_bottom.findViewHolderForAdapterPosition(index) != null }
    // A second of looper time passes before the tap, as save does before its own.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    // Clicks the whole row view, unlike RecyclerView.tap, which clicks a child found by id.
    bar!!.rv_bottom.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
}

/** Runs [block] (a save, which draws the canvas) with a small child laid out on this canvas, and checks that
 *  the child was drawn during it, on the main thread only. */
internal fun ViewGroup.drawnOnTheMainThreadDuring(block: () -> Unit) {
    // A thread-safe list, since onDraw could run on a thread other than the one that reads it at
    // the end.
    val threads = CopyOnWriteArrayList<Thread>()
    val probe = object : View(context) { override fun onDraw(canvas: Canvas) { threads.add(Thread.currentThread()) } }
    addView(probe, FrameLayout.LayoutParams(10, 10))
    // Waits for layout to give the probe its 10×10 size; a view with no size is not drawn.
    idleUntil { probe.width > 0 }
    // Drops the draws from the first layout pass, so only draws made inside block are checked.
    threads.clear()
    block()
    // Fails both when nothing was drawn during block and when any draw ran off the main looper's
    // thread.
    assertTrue(threads.isNotEmpty() && threads.all { it == Looper.getMainLooper().thread })
}
