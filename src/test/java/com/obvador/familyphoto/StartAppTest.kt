/*
 * Runs the real app under Robolectric with native graphics, so the decor view can be drawn into a
 * bitmap and saved as a PNG. The frame server starts before the activity is built, so the first
 * screen's requests have something to reach. tearDown stops Koin and the frame server, so a later
 * test in the same JVM can start them afresh.
 */
package com.obvador.familyphoto

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.provider.Settings
import com.obvador.familyphoto.ui.screen.MainActivity
import frameserver.FrameServer
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): launches the manifest's launcher activity through the real
 * Application class, with the frame-server stand-in on the port that api_base_url names (unless one runs
 * there already), lets the first screen settle, and writes what it shows to
 * target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartAppTest {
    @After fun tearDown() { stopKoin(); FrameServer.stop() }

    @Test fun startTheAppAndSaveAScreenshot() {
        // Any failure to start is ignored, and the test goes on against whatever server already
        // listens on 8765.
        runCatching { FrameServer.start(8765) }
        val app = RuntimeEnvironment.getApplication()
        // A device has an ANDROID_ID, which MainActivity reads; Robolectric's settings have none.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
        // Falls back to an explicit MainActivity intent when the package manager reports no
        // launcher activity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: Intent(Intent.ACTION_MAIN).setClassName(app, MainActivity::class.java.name)
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        // Fifty rounds of a 20 ms sleep and a main-looper idle give about a second of real time.
        // In that time background work can finish and post its results before the screen is drawn.
        repeat(50) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }

        val root = activity.window.decorView
        // coerceAtLeast(1) stops createBitmap from throwing on a view that has not been laid out
        // and has zero size.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File("target/screenshots/start.png").apply { parentFile!!.mkdirs() }
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Start screen written to ${out.absolutePath}")
        assertTrue(out.length() > 0)
    }
}
