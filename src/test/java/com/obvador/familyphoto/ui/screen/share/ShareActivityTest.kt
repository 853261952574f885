/*
 * Runs ShareActivity under Robolectric with native graphics. Each test puts a bitmap, or null, in
 * MainApplication before building the activity, then steps the main looper until a view or the
 * view model shows the outcome. The tests cover the written PNG and its share chooser, a result
 * that names only a folder, two write failures that must show the save dialog, the rating state
 * read from shared preferences, and the wallpaper, delete and Home actions.
 * BindingAdapters.lastClickTime is static and shared between tests, so the tests that tap reset it
 * and advance the clock a second before each tap.
 */
package com.obvador.familyphoto.ui.screen.share

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.widget.ImageView
import com.obvador.familyphoto.MainApplication
import com.obvador.familyphoto.R
import com.obvador.familyphoto.ui.screen.MainActivity
import com.obvador.familyphoto.ui.screen.ShareDefaultScreen
import com.obvador.familyphoto.ui.screen.ShareFirstRatingPrompt
import com.obvador.familyphoto.utils.BindingAdapters
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/** An editor's Save hands the picture to ShareActivity through MainApplication: it is written as PNG and can be shared. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShareActivityTest {
    /**
     * Clears Koin's global context so that the next test's activity setup does not find one left
     * over.
     */
    @After fun tearDown() { stopKoin() }

    /**
     * Runs up to 200 rounds of 50 ms of looper time, with a 40 ms real sleep between them; after
     * the last round the test fails at once, without a final check.
     */
    private fun idleUntil(condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            Thread.sleep(40)
        }
        fail("timed out")
    }

    @Test fun savesThePictureUnderImagePathAndSharesIt() {
        // Reset so that a tap time kept from an earlier test cannot make the share tap look like a
        // repeat.
        BindingAdapters.lastClickTime = 0
        MainApplication.sInstance.bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        val activity = Robolectric.buildActivity(ShareActivity::class.java).setup().get()
        val preview = activity.findViewById<ImageView>(R.id.imgPreview)
        // The folder is read only once the preview shows a picture.
        idleUntil { preview.drawable != null }

        val dir = File(Environment.getExternalStorageDirectory(), activity.getString(R.string.image_path))
        // single() fails unless the folder holds exactly one PNG.
        val png = dir.listFiles { f -> f.name.endsWith(".png") }!!.single()
        // The temporary "<name>saving" file the picture was written to is gone.
        assertEquals(listOf(png), dir.listFiles()!!.toList())
        val saved = BitmapFactory.decodeFile(png.path)
        assertEquals(60, saved.width)
        // PNG is lossless, so the pixel comes back as exact red.
        assertEquals(Color.RED, saved.getPixel(10, 10))

        // Taps within a second of the clock's start (Robolectric's starts at 0.1 s) count as repeats.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.findViewById<android.view.View>(R.id.iv_share_other).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(Uri.fromFile(png), send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }

    /** A save result that names its folder only by path is copied into that folder and previewed. */
    @Test fun aResultWithOnlyAFolderPathIsSavedIntoThatFolder() {
        // With no bitmap in MainApplication, the test still waits for the activity to post a first
        // share result before it posts its own.
        MainApplication.sInstance.bitmap = null
        val activity = Robolectric.buildActivity(ShareActivity::class.java).setup().get()
        idleUntil { activity.getViewModel().shareResult.value != null }
        val folder = File(activity.cacheDir, "saved").apply { mkdirs() }
        // The picture is written under the temporary name, which is the final name followed by
        // saving.
        File(folder, "picture.pngsaving").outputStream().use {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }

        // The result gives the folder path and the final name, with null as its second field.
        activity.getViewModel().shareResult.value = ShareFileResult(folder.path, null, "picture.png")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(File(folder, "picture.png").exists())
        assertNotNull(activity.findViewById<ImageView>(R.id.imgPreview).drawable)
    }

    /** Saves a red picture and checks that the save error shows and no share result is posted. */
    private fun saveShowsTheSaveError(): ShareActivity {
        MainApplication.sInstance.bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        val activity = Robolectric.buildActivity(ShareActivity::class.java).setup().get()
        idleUntil { activity.getViewModel().saving.value == true }
        assertNull(activity.getViewModel().shareResult.value)
        // getLatestDialog is the last dialog shown in this test; if none was shown, the call on it
        // throws.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // The activity is returned so that a caller can also inspect the folder afterwards.
        return activity
    }

    /** When the picture cannot be written (here its folder's name is taken by a file), no result is posted and the save error shows. */
    @Test fun aPictureThatCannotBeWrittenShowsTheSaveError() {
        val app = RuntimeEnvironment.getApplication()
        // An empty file takes the folder's path, and its parent is made first so the file can be
        // written; the save then finds a file where its folder should be.
        File(Environment.getExternalStorageDirectory(), app.getString(R.string.image_path)).apply { parentFile?.mkdirs(); writeText("") }
        saveShowsTheSaveError()
    }

    /** On a full storage compress returns false: the save error shows, no result is posted and no partial file stays. */
    @Config(shadows = [FullStorageBitmap::class])
    @Test fun aPictureCutShortByAFullStorageShowsTheSaveError() {
        val activity = saveShowsTheSaveError()
        val dir = File(Environment.getExternalStorageDirectory(), activity.getString(R.string.image_path))
        // listFiles is not null, so the folder was made; zero entries means that neither the
        // temporary file nor the final file stayed.
        assertEquals(0, dir.listFiles()!!.size)
    }

    /** From the second saved picture on, the rating state follows ShareHelper: first prompt due, none once rated 5. */
    @Test fun afterTheSecondSaveTheRatingStateFollowsShareHelper() {
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.obvador.familyphoto", android.content.Context.MODE_PRIVATE)
        // One earlier save is counted, and commit stores it at once, before the activity below is
        // built.
        prefs.edit().putInt("IS_SAVE_NUMBER", 1).commit()
        MainApplication.sInstance.bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        val first = Robolectric.buildActivity(ShareActivity::class.java).setup().get()
        idleUntil { first.getViewModel().screenState.value != null }
        assertTrue(first.getViewModel().screenState.value is ShareFirstRatingPrompt)

        prefs.edit().putInt("RATING_NUMBER", 5).commit()
        val second = Robolectric.buildActivity(ShareActivity::class.java).setup().get()
        idleUntil { second.getViewModel().screenState.value != null }
        assertTrue(second.getViewModel().screenState.value is ShareDefaultScreen)
    }

    /** Set as wallpaper (ATTACH_DATA through the FileProvider), delete after the confirm dialog, then Home. */
    @Test fun wallpaperDeleteAndHome() {
        // Reset for the same reason as in the share test.
        BindingAdapters.lastClickTime = 0
        MainApplication.sInstance.bitmap = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }
        val activity = Robolectric.buildActivity(ShareActivity::class.java).setup().get()
        idleUntil { activity.findViewById<ImageView>(R.id.imgPreview).drawable != null }
        val dir = File(Environment.getExternalStorageDirectory(), activity.getString(R.string.image_path))
        val png = dir.listFiles { f -> f.name.endsWith(".png") }!!.single()

        // A second of looper time keeps the wallpaper tap out of the repeat window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.findViewById<android.view.View>(R.id.iv_share_wallpaper).performClick()
        // The wallpaper tap starts a chooser whose EXTRA_INTENT holds the ATTACH_DATA intent.
        val attach = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("android.intent.action.ATTACH_DATA", attach.action)
        // The data is a content Uri under the app's FileProvider authority, not a file Uri as in
        // the share test.
        assertEquals(activity.packageName + ".provider", attach.data!!.authority)

        // Another second passes so that the delete tap is not taken as a repeat of the wallpaper
        // tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.findViewById<android.view.View>(R.id.iv_delete).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // The first confirm deletes the saved PNG.
        dialog.findViewById<android.view.View>(R.id.confirm_button).performClick()
        assertFalse(png.exists())
        // A second tap on the same button starts MainActivity with EXTRA_SHOW_MAIN set.
        dialog.findViewById<android.view.View>(R.id.confirm_button).performClick()
        val home = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        assertTrue(home.getBooleanExtra(MainActivity.EXTRA_SHOW_MAIN, false))

        shadowOf(activity).clickMenuItem(R.id.action_home)
        // The start from the Home menu item is waited for rather than read at once.
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}

