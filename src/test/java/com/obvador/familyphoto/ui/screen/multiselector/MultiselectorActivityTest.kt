/*
 * Robolectric tests of MultiselectorActivity in its screen types. Each test builds a gallery
 * through DeviceMedia, opens the picker with a SCREEN_TYPE extra and waits for the asynchronous
 * album loads by stepping the main looper. It then taps views as a user would and checks what the
 * screen starts, returns or keeps. setUp and tearDown reset storage, the tap guard, the query
 * hook, FileProvider's cache and Koin. No test then depends on an earlier one. MediaScannerShadow
 * makes the camera result index synchronously.
 */
package com.obvador.familyphoto.ui.screen.multiselector

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvador.familyphoto.R
import com.obvador.familyphoto.common.enums.CutoutChooseType
import com.obvador.familyphoto.ui.screen.cutout.choose.CutoutChooseActivity
import com.obvador.familyphoto.ui.screen.freestyle.FreeStyleActivity
import com.obvador.familyphoto.ui.screen.multiselector.adapter.AlbumAdapter
import com.obvador.familyphoto.ui.screen.multiselector.adapter.AlbumDetailAdapter
import com.obvador.familyphoto.ui.screen.photoeditor.PhotoEditorActivity
import com.obvador.familyphoto.utils.BindingAdapters
import java.io.File
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Home's editor and freestyle tiles (and the cutout and frame screens) open the gallery picker with a SCREEN_TYPE. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [MediaScannerShadow::class])
class MultiselectorActivityTest {
    /**
     * One day in milliseconds; photo ages below are now minus whole days.
     */
    private val day = 24 * 3600 * 1000L
    /**
     * Fixed when JUnit creates the instance for each test, so all ages in one test share the same
     * base.
     */
    private val now = System.currentTimeMillis()
    /**
     * A getter, so each call reads the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        DeviceMedia.setUp()
        // lastClickTime is static, so a tap time left by an earlier test would carry over without
        // this reset.
        BindingAdapters.lastClickTime = 0
    }

    @After
    fun tearDown() {
        MediaStoreProvider.beforeQuery = null
        DeviceMedia.forgetFileProviderRoots()
        // Koin's global context outlives the test; stopping it lets the next test's application
        // start it again.
        org.koin.core.context.stopKoin()
    }

    private fun grant(vararg permissions: String) = shadowOf(app).grantPermissions(*permissions)

    /**
     * setup runs the activity through create, start and resume, and makes it visible.
     */
    private fun open(type: ScreenType) = Robolectric.buildActivity(MultiselectorActivity::class.java,
        MultiselectorActivity.createIntent(app).putExtra("SCREEN_TYPE", type)).setup().get()

    /**
     * The same bounded loop as idleUntil in the freestyle helpers, with a 10 ms real sleep.
     */
    private fun waitUntil(condition: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            Thread.sleep(10)
        }
        fail("timed out")
    }

    private fun RecyclerView.itemAt(position: Int): View {
        scrollToPosition(position)
        waitUntil { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The user waits a second between taps (the screen ignores taps closer than that). */
    private fun tap(view: View) {
        // 1100 ms of looper time puts each tap 100 ms past the one-second window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        view.performClick()
    }

    private fun albums(activity: Activity) = (activity.findViewById<RecyclerView>(R.id.rv_album).adapter as AlbumAdapter).mAlbumList
    private fun grid(activity: Activity) = activity.findViewById<RecyclerView>(R.id.rv_album_detail)
    private fun gridPaths(activity: Activity) = (grid(activity).adapter as AlbumDetailAdapter).mListUrl

    /** Four camera photos (one a GIF) from the last days, two holiday and one pet photo. */
    private fun cameraRoll(): List<File> {
        // IMG_1 is one day old, IMG_2 two and IMG_3 three, so the newest-first order is IMG_1,
        // IMG_2, IMG_3. anim.gif is half a day old, newer than all three.
        val camera = (1..3).map { DeviceMedia.writeAndIndex("DCIM/Camera/IMG_$it.jpg", now - it * day) }
        DeviceMedia.writeAndIndex("DCIM/Camera/anim.gif", now - day / 2)
        DeviceMedia.writeAndIndex("Pictures/Pets/cat.png", now - 5 * day)
        DeviceMedia.writeAndIndex("Pictures/Holiday/beach.png", now - 6 * day)
        DeviceMedia.writeAndIndex("Pictures/Holiday/sea.png", now - 7 * day)
        return camera
    }

    @Test
    fun browseListsTheAlbumsCameraFirstAndShowsATappedAlbumsPhotos() {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val camera = cameraRoll()
        val activity = open(ScreenType.FREESTYLE)
        // Four album rows and the three Camera photos in the grid mean both loads have finished.
        waitUntil { albums(activity).size == 4 && gridPaths(activity).size == 3 }

        // Row 0 has an empty name and a count of 0; its image_view opens the camera in another
        // test.
        assertEquals(listOf("", "Camera", "Holiday", "Pets"), albums(activity).map { it.albumName })
        // Camera counts 3 although DCIM/Camera holds four files, so anim.gif is not counted.
        assertEquals(listOf(0, 3, 2, 1), albums(activity).map { it.count })
        // The Camera row shows IMG_1, its newest counted photo.
        assertEquals(camera[0].absolutePath, albums(activity)[1].imgUrl)
        // The grid opens on the Camera album in newest-first order, without the GIF.
        assertEquals(camera.map { it.absolutePath }, gridPaths(activity))

        tap(activity.findViewById<RecyclerView>(R.id.rv_album).itemAt(2))
        waitUntil { gridPaths(activity).size == 2 }
        // beach.png (6 days old) comes before sea.png (7 days), newest first.
        assertEquals(listOf("beach.png", "sea.png"), gridPaths(activity).map { File(it).name })
        assertEquals("Holiday", activity.findViewById<TextView>(R.id.tv_album_name).text.toString())
    }

    @Test
    fun deniedStoragePermissionShowsTheMessageAndCloses() {
        // No permission is granted, so the activity asks for storage access as it starts.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true)
        val activity = open(ScreenType.FREESTYLE)
        val request = shadowOf(activity).lastRequestedPermission
        // Answers the request with every permission denied.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        // Runs the toast and finish the denial posted.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(app.getString(R.string.noti_permission), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theCameraTileTakesAPhotoThatIsAddedAndSelected() {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        cameraRoll()
        val activity = open(ScreenType.FREESTYLE)
        waitUntil { albums(activity).size == 4 }

        tap(activity.findViewById<RecyclerView>(R.id.rv_album).itemAt(0).findViewById(R.id.image_view))
        val capture = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        // The camera intent carries a content Uri from the app's own FileProvider as its output.
        val output = capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("${app.packageName}.provider", output.authority)

        // The camera app writes the photo into the file the Uri names (provider_paths: external_files = external
        // storage) and returns OK.
        val photo = File(DeviceMedia.storage, output.path!!.removePrefix("/external_files/"))
        // The picker has already created the target file before launching the camera.
        assertTrue(photo.exists())
        photo.outputStream().use {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        // Result data is null, so the picker has to find the photo from the output it set up, not
        // from the returned Intent.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null)
        // rvImages is the selection tray; one item there means the new photo was selected.
        waitUntil { activity.findViewById<RecyclerView>(R.id.rvImages).adapter!!.itemCount == 1 }

        val taken = albums(activity)[1]
        // Camera now counts 4: the three earlier JPEGs plus the new photo.
        assertEquals(4, taken.count)
        // The selection counter reads one photo.
        assertTrue(activity.findViewById<TextView>(R.id.txtCount).text.endsWith("( 1 )"))
        // The newest MediaStore row is the new file, indexed through MediaScannerShadow.
        assertEquals(photo.absolutePath, MediaStoreQuery.latestPath(app))
        // The new photo heads the Camera grid.
        assertEquals(photo.name, File(gridPaths(activity)[0]).name)
    }

    @Test
    fun aPhotoTakenWhileTheScreenWasRecreatedIsStillAdded() {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        cameraRoll()
        val controller = Robolectric.buildActivity(MultiselectorActivity::class.java,
            MultiselectorActivity.createIntent(app).putExtra("SCREEN_TYPE", ScreenType.FREESTYLE)).setup()
        waitUntil { albums(controller.get()).size == 4 }
        tap(controller.get().findViewById<RecyclerView>(R.id.rv_album).itemAt(0).findViewById(R.id.image_view))
        val capture = shadowOf(controller.get()).nextStartedActivityForResult
        val output = capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        val photo = File(DeviceMedia.storage, output.path!!.removePrefix("/external_files/"))
        photo.outputStream().use {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }

        // The screen is recreated (rotated, or its process restarted) while the camera app is in front.
        val activity = controller.recreate().get()
        // Only the recreated instance receives the result, so the output file's identity has to
        // survive recreation.
        waitUntil { albums(activity).size == 4 }
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null)
        waitUntil { activity.findViewById<RecyclerView>(R.id.rvImages).adapter!!.itemCount == 1 }
        assertEquals(photo.absolutePath, MediaStoreQuery.latestPath(app))
    }

    @Test
    fun anAlbumLoadFinishingAfterALaterPickDoesNotReplaceItsPhotos() {
        cameraRoll()
        // Recomputes the bucket id the way MediaStoreProvider.insert does.
        fun bucket(folder: String) = File(DeviceMedia.storage, folder).absolutePath.lowercase().hashCode().toString()
        val holiday = bucket("Pictures/Holiday")
        val release = CountDownLatch(1)
        // Blocks any query whose arguments contain the Holiday id, for up to 5 s; other queries
        // run at once.
        MediaStoreProvider.beforeQuery = { args -> if (args?.contains(holiday) == true) release.await(5, TimeUnit.SECONDS) }
        // Drives the view model directly, with no activity.
        val viewModel = AlbumViewModel()

        // The Holiday load starts first and is held in the hook, while the later Pets load
        // completes.
        viewModel.fetchAlbumPhotos(app, holiday)
        viewModel.fetchAlbumPhotos(app, bucket("Pictures/Pets"))
        // One path means the Pets result, with cat.png, arrived first.
        waitUntil { viewModel.albumPaths.value?.size == 1 }
        // Releases Holiday. The 300 ms real sleep lets its loader thread finish and post, and idle
        // runs that post.
        release.countDown()
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        // The late Holiday result, with two paths, must not replace Pets.
        assertEquals(listOf("cat.png"), viewModel.albumPaths.value!!.map { File(it).name })
    }

    @Test
    fun freestyleHandsOnTheChosenPhotosInOrderUpToFifteen() {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // P_0 is the newest, and each later photo is one minute older, so the grid lists P_0 to
        // P_15 in order.
        val photos = (0 until 16).map { DeviceMedia.writeAndIndex("DCIM/Camera/P_$it.png", now - it * 60_000L) }
        val activity = open(ScreenType.FREESTYLE)
        waitUntil { gridPaths(activity).size == 16 }

        (0 until 16).forEach { tap(grid(activity).itemAt(it).findViewById(R.id.image_view)) }
        // The sixteenth tap is refused, and the toast is noti_max, then " 15 ", then
        // noti_max_photo.
        assertEquals(app.getString(R.string.noti_max) + " 15 " + app.getString(R.string.noti_max_photo),
            ShadowToast.getTextOfLatestToast())
        val tray = activity.findViewById<RecyclerView>(R.id.rvImages)
        // The tray holds P_0 to P_14.
        assertEquals(15, tray.adapter!!.itemCount)

        // Tapping tray row 1 removes P_1.
        tap(tray.itemAt(1))
        assertEquals(14, tray.adapter!!.itemCount)
        tap(activity.findViewById(R.id.tvStart))

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(FreeStyleActivity::class.java.name, started.component!!.className)
        // The expected list is P_0 to P_14 in the order picked, without P_1.
        assertEquals(photos.take(15).map { it.absolutePath }.filterIndexed { i, _ -> i != 1 },
            started.getStringArrayListExtra("key_list_path"))
    }

    /**
     * In the single-photo modes one grid tap hands the photo on, with no tap on Start.
     */
    private fun pickFirst(type: ScreenType): Pair<MultiselectorActivity, String> {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val photo = DeviceMedia.writeAndIndex("DCIM/Camera/ONE.png", now).absolutePath
        val activity = open(type)
        waitUntil { gridPaths(activity).size == 1 }
        tap(grid(activity).itemAt(0).findViewById(R.id.image_view))
        return activity to photo
    }

    @Test
    fun editPhotoOpensTheEditorWithThePickedPath() {
        val (activity, _) = pickFirst(ScreenType.EDITPHOTO)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PhotoEditorActivity::class.java.name, started.component!!.className)
        // resolveActivity finds the editor only if the manifest declares it.
        assertNotNull("declared, as a device needs", activity.packageManager.resolveActivity(started, 0))
        // The screen empties its selection list once handed on; a device copies the Intent when it starts,
        // the test host keeps the list itself, so only the extra's presence is checked here.
        assertTrue(started.hasExtra("key_list_path"))
    }

    @Test
    fun addFrameReturnsThePickedPath() {
        val (activity, photo) = pickFirst(ScreenType.ADDFRAME)
        // ADDFRAME returns the path under key_path and finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(photo, shadowOf(activity).resultIntent.getStringExtra("key_path"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun cutoutOpensCutoutChooseWhichMayChooseTheType() {
        val (activity, _) = pickFirst(ScreenType.CUTOUT)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(CutoutChooseActivity::class.java.name, started.component!!.className)
        assertTrue(started.hasExtra("key_list_path"))
        // CUTOUT starts cutout choose directly, with CAN_CHOOSE_TYPE.
        assertEquals(CutoutChooseType.CAN_CHOOSE_TYPE, started.getSerializableExtra("cutout_choose_type"))
    }

    @Test
    fun cutoutAddImageRelaysCutoutChoosesResult() {
        val (activity, photo) = pickFirst(ScreenType.CUTOUTADDIMAGE)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CutoutChooseActivity::class.java.name, started.intent.component!!.className)
        assertEquals(arrayListOf(photo), started.intent.getStringArrayListExtra("key_list_path"))
        // CUTOUTADDIMAGE starts it for a result, with CANT_CHOOSE_TYPE.
        assertEquals(CutoutChooseType.CANT_CHOOSE_TYPE, started.intent.getSerializableExtra("cutout_choose_type"))

        // The picker passes Cutout's OK on as its own result, adding its SCREEN_TYPE.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent())
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(ScreenType.CUTOUTADDIMAGE, shadowOf(activity).resultIntent.getSerializableExtra("SCREEN_TYPE"))
        assertTrue(activity.isFinishing)
    }

    @Test fun theSelectionSurvivesTheScreenBeingRecreated() {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        cameraRoll()
        val controller = Robolectric.buildActivity(MultiselectorActivity::class.java,
            MultiselectorActivity.createIntent(app).putExtra("SCREEN_TYPE", ScreenType.FREESTYLE)).setup()
        waitUntil { gridPaths(controller.get()).size == 3 }
        tap(grid(controller.get()).itemAt(0).findViewById(R.id.image_view))
        waitUntil { controller.get().findViewById<RecyclerView>(R.id.rvImages).adapter!!.itemCount == 1 }
        // The recreated instance reloads the gallery before its tray is checked.
        val activity = controller.recreate().get()
        waitUntil { gridPaths(activity).size == 3 }
        assertEquals(1, activity.findViewById<RecyclerView>(R.id.rvImages).adapter!!.itemCount)
        assertTrue(activity.findViewById<TextView>(R.id.txtCount).text.endsWith("( 1 )"))
    }
}

/** Reads MediaStore as the system holds it. */
object MediaStoreQuery {
    /**
     * The highest _id is the latest insert. With an empty table moveToFirst is false and getString
     * fails.
     */
    fun latestPath(context: android.content.Context): String =
        context.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.Media.DATA),
            null, null, "${MediaStore.Images.Media._ID} DESC")!!.use { it.moveToFirst(); it.getString(0) }
}
