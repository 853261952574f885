/*
 * Lets the user pick photos from device albums or from a new camera shot, then hands them to the
 * screen chosen by the SCREEN_TYPE extra. Album names and album photo paths arrive through the
 * view model's LiveData and are copied into lists that the adapters hold by reference, so each
 * change is followed by notifyDataSetChanged. selectedPaths is the one selection state: the grid
 * adapter reads it, the path-list adapter removes from it, addPath adds to it, and openNextScreen
 * consumes it. Albums load only after storage permission is granted, and a capture only after
 * camera permission; a captured photo reaches loadImages through the media scanner below API 29 or
 * through the launcher uri from API 29. EDITPHOTO, ADDFRAME, CUTOUT and CUTOUTADDIMAGE take one
 * photo and move on at once, while FREESTYLE collects up to 15.
 */
package com.obvador.familyphoto.ui.screen.multiselector

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvador.familyphoto.R
import com.obvador.familyphoto.base.BaseActivity
import com.obvador.familyphoto.common.enums.CutoutChooseType
import com.obvador.familyphoto.data.model.AlbumItem
import com.obvador.familyphoto.databinding.ActivityBinding
import com.obvador.familyphoto.ui.screen.cutout.choose.CutoutChooseActivity
import com.obvador.familyphoto.ui.screen.freestyle.FreeStyleActivity
import com.obvador.familyphoto.ui.screen.multiselector.adapter.AlbumAdapter
import com.obvador.familyphoto.ui.screen.multiselector.adapter.AlbumDetailAdapter
import com.obvador.familyphoto.ui.screen.multiselector.adapter.PathListAdapter
import com.obvador.familyphoto.ui.screen.multiselector.camera.CameraCapture
import com.obvador.familyphoto.ui.screen.multiselector.camera.ImageFileUtils
import com.obvador.familyphoto.ui.screen.photoeditor.PhotoEditorActivity
import com.obvador.familyphoto.utils.MediaUtils
import com.obvador.familyphoto.utils.ads.AdHelper
import com.obvador.familyphoto.utils.BindingAdapters
import lib.toast.util.ToastUtils
import java.io.File
import kotlinx.android.synthetic.main.activity_multiselector.*
import unnamed.setGone
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.viewModel
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.ktx.PermissionsRequester
import permissions.dispatcher.ktx.constructPermissionsRequest

/**
 * The intent must carry a ScreenType under SCREEN_TYPE, because initData casts the extra to a
 * non-null ScreenType and that cast throws when the extra is absent.
 */
class MultiselectorActivity : BaseActivity<ActivityBinding, AlbumViewModel>() {
    override fun getLayoutId(): Int = R.layout.activity_multiselector
    private val albumViewModel: AlbumViewModel by viewModel<AlbumViewModel>()
    override fun getViewModel(): AlbumViewModel = albumViewModel

    /**
     * Stays null until initData reads the extra; every mode check below compares against it, so a
     * null value takes the multi-select branches.
     */
    private var screenType: ScreenType? = null
    /**
     * albums and detailPaths are the same list instances given to the adapters, so they are
     * refilled in place and never reassigned.
     */
    private val albums = mutableListOf<AlbumItem>()
    private val detailPaths = mutableListOf<String>()
    /**
     * Kept as an ArrayList so it can go straight into putStringArrayListExtra and the saved-state
     * bundle.
     */
    private val selectedPaths: ArrayList<String> = arrayListOf()
    /**
     * Computed once on first read and not recomputed later; FREESTYLE allows 15 and every other
     * mode allows 5, so in FREESTYLE a 16th addPath call only shows the limit toast.
     */
    val maxCount: Int by lazy {
        if (screenType == ScreenType.FREESTYLE) 15 else 5
    }

    private var albumAdapter: AlbumAdapter? = null
    private var detailAdapter: AlbumDetailAdapter? = null
    private var imageAdapter: PathListAdapter? = null

    /**
     * Both requesters are assigned right before launch in requestCameraPermission and
     * requestWritePermission.
     */
    private lateinit var permissionsRequester: PermissionsRequester
    private lateinit var permissionsRequesterWrite: PermissionsRequester
    /**
     * elapsedRealtime in milliseconds of the last accepted preview tap in single-photo modes; a
     * tap less than 1000 ms after it is ignored.
     */
    var lastClickTime: Long = 0

    /**
     * Used only for CUTOUTADDIMAGE: when the cutout chooser returns OK, this screen finishes with
     * OK and hands back the intent it was started with.
     */
    private val pickLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                Log.d("DAVE", ": ")
                setResult(RESULT_OK, intent)
                finish()
            }
        }

    /**
     * Below API 29 the camera writes into photoFile; on OK the file is handed to the media scanner
     * so it gets a MediaStore row.
     */
    private val cameraLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                scanCapturedPhoto()
            }
        }

    /**
     * The file the camera app writes to below API 29; it is kept across recreation through
     * onSaveInstanceState.
     */
    private var photoFile: File? = null

    /**
     * The uri from the last API 29+ capture, saved under IMAGE_PATH_FROM_CAMERA.
     */
    var mediaUri: Uri? = null
    /**
     * Assigned in registerTakePhotoLauncher from initData; requestCameraPermission launches it on
     * API 29+, so registration has to come first.
     */
    lateinit var registerTakePhotoResultLauncher: ActivityResultLauncher<Uri>


    companion object {
        // Sets no SCREEN_TYPE, so callers have to add that extra before starting the activity.
        fun createIntent(context: Context) =
            Intent(context, MultiselectorActivity::class.java)
    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        // The banner placed in ad_view_container is paused, resumed and destroyed in the lifecycle
        // callbacks further down.
        adView =
            AdHelper.createBannerView(this, findViewById(R.id.ad_view_container))

        screenType =
            intent?.getSerializableExtra("SCREEN_TYPE") as ScreenType
        // On a fresh start the list is empty; even when it is not, "Cache" is the marker value
        // that addPath never stores.
        if (selectedPaths.size > 0) {
            addPath("Cache")
        }

        txtCount.text = buildCountText()

        // In single-photo modes the guideline is moved to 100% and the bottom selection bar is
        // hidden, so the photo grid fills the screen.
        if (screenType == ScreenType.EDITPHOTO || screenType == ScreenType.ADDFRAME || screenType == ScreenType.CUTOUT || screenType == ScreenType.CUTOUTADDIMAGE) {
            val params = guideline1.layoutParams as ConstraintLayout.LayoutParams
            params.guidePercent = 1.0f
            guideline1.layoutParams = params
            rlBottomBarAlbum.setGone()
        }


        // The take-photo launcher is registered before any prompt. Album loading waits for the
        // storage grant, and a denial finishes the screen.
        registerTakePhotoLauncher()
        requestWritePermission()
    }



    override fun initViews() {


        tv_album_name.text = getString(R.string.album)

        fl_back_main.setOnClickListener { onBackPressed() }

        // tvStart continues with whatever is in selectedPaths at that moment.
        BindingAdapters.bindSingleClick(tvStart) { openNextScreen() }

        setupAlbumList()
        setupAlbumDetail()
        setupSelectedList()

        // Both observers follow this activity's lifecycle and copy each new list into the
        // adapter-backed lists.
        albumViewModel.albums.observe(this) { onAlbumsChanged(it) }
        albumViewModel.albumPaths.observe(this) { onDetailPathsChanged(it) }
    }


    private fun onAlbumsChanged(list: List<AlbumItem>) {
        albums.clear()
        albums.addAll(list)
        albumAdapter?.notifyDataSetChanged()
    }

    private fun onDetailPathsChanged(list: List<String>) {
        detailPaths.clear()
        detailPaths.addAll(list)
        detailAdapter?.notifyDataSetChanged()
    }


    private fun loadImages(uri: Uri?, path: String?) {
        val projection = arrayOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATA
        )
        val selection: String
        val args = mutableListOf<String>()

        if (path != null && !TextUtils.isEmpty(path)) {
            selection = MediaStore.Images.Media.DATA + " = ?"
            args.add(path)
        } else if (uri == null) {
            selection = ""
        } else {
            selection = MediaStore.Images.Media._ID + " = ?"

            args.add(ContentUris.parseId(uri).toString())
        }

        val cursor = contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            projection,
            selection,
            args.toTypedArray(),
            null
        )

        try {
            cursor?.use { c ->
                if (!c.moveToFirst()) return
                val bucketNameColumn =
                    c.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
                val bucketIdColumn =
                    c.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID)
                val imagePathColumn = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)

                val bucketName = c.getString(bucketNameColumn) ?: ""
                val bucketId = c.getString(bucketIdColumn)
                val imgPath = c.getString(imagePathColumn)

                try {
                    // When albumAdapter answers true, the photo is only prepended to the grid
                    // list; otherwise a one-photo album entry is created for its bucket.
                    if (albumAdapter?.selectCameraAlbum() == true) {
                        detailPaths.add(0, imgPath)
                        albumAdapter?.notifyDataSetChanged()
                    } else {
                        val album = AlbumItem().apply {
                            isSelected = true
                            imgUrl = imgPath
                            albumId = bucketId
                            albumName = if (TextUtils.isEmpty(bucketName)) "No Name" else bucketName
                            count = 1
                        }
                        // A new album is inserted at index 1, so the first entry keeps its place;
                        // for example [A, B] becomes [A, new, B]. All older entries are
                        // deselected, so only the new one is marked.
                        if (albums.isEmpty()) {
                            albums.add(album)
                        } else {
                            for (item in albums) item.isSelected = false
                            albums.add(1, album)
                        }
                        albumAdapter?.notifyDataSetChanged()
                    }
                    // Reloads the grid for the photo's bucket; the resulting LiveData update
                    // replaces detailPaths in full, including any prepended path.
                    albumViewModel.fetchAlbumPhotos(this, bucketId)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Runs after the UI update; in single-photo modes addPath opens the next screen at
                // once.
                addPath(imgPath)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * The scan result arrives in a callback, and both branches switch to the main thread because
     * they touch views and adapters. With no photoFile set, the error toast is shown straight
     * away.
     */
    private fun scanCapturedPhoto() {
        photoFile?.let {
            MediaScannerConnection.scanFile(
                this,
                arrayOf(it.absolutePath ?: ""),
                arrayOf("image/jpeg"),
                object : MediaScannerConnection.MediaScannerConnectionClient {
                    override fun onMediaScannerConnected() {
                    }

                    override fun onScanCompleted(path: String, uri: Uri?) {

                        // A null uri here means the scanner did not index the file.
                        if (uri == null) {
                            runOnUiThread { showMessage(getString(R.string.msg_photo_has_problem)) }
                        } else {
                            runOnUiThread {
                                loadImages(null, path)
                            }
                        }
                    }
                }
            )
        } ?: showMessage(getString(R.string.msg_photo_has_problem))
    }

    private fun onTakePhotoResult(uri: Uri?) {
        // Kept so onSaveInstanceState can store it.
        mediaUri = uri
        // null: no photo was taken or indexed, and loadImages with neither uri nor path would pick
        // an arbitrary gallery photo.
        if (uri != null) loadImages(mediaUri, null)
    }

    /**
     * Horizontal album strip; its onDetailClick callback starts the camera permission flow.
     */
    private fun setupAlbumList() {
        albumAdapter =
            AlbumAdapter(this, albums, object : AlbumAdapter.OnAlbumClickListener {
                override fun onDetailClick() {
                    requestCameraPermission()
                }


            })
        rv_album.adapter = albumAdapter
        rv_album.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rv_album.setHasFixedSize(true)
    }

    private fun setupAlbumDetail() {
        detailAdapter = AlbumDetailAdapter(
            this,
            detailPaths,
            selectedPaths,
            object : AlbumDetailAdapter.PhotoActionListener {
                // Single-photo modes swap the selection for this photo and continue straight away;
                // the multi-select mode appends the photo, subject to maxCount.
                override fun onPhotoPreview(path: String) {


                    if (screenType == ScreenType.EDITPHOTO || screenType == ScreenType.ADDFRAME || screenType == ScreenType.CUTOUT || screenType == ScreenType.CUTOUTADDIMAGE) {
                        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                            return
                        }
                        lastClickTime = SystemClock.elapsedRealtime()
                        // Clearing first leaves exactly one path, so openNextScreen and ADDFRAME's
                        // selectedPaths[0] both use the tapped photo.
                        selectedPaths.clear()
                        selectedPaths.add(path)

                        openNextScreen()

                    } else {
                        addPath(path)
                    }

                }

                override fun onSelectionChanged(isSelected: Boolean) {
                    val msgResId =
                        if (isSelected) R.string.msg_image_not_support else R.string.msg_photo_has_problem
                    runOnUiThread {
                        ToastUtils.makeText(
                            this@MultiselectorActivity,
                            msgResId,
                            5
                        ).show()
                    }
                }
            })
        rv_album_detail.adapter = detailAdapter
        // Four-column grid over detailPaths; the adapter reads selectedPaths to mark chosen
        // photos.
        rv_album_detail.layoutManager = GridLayoutManager(this, 4)
        rv_album_detail.setHasFixedSize(true)
    }

    @SuppressLint("SetTextI18n")
    private fun setupSelectedList() {
        rvImages.setHasFixedSize(true)
        rvImages.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)

        imageAdapter = PathListAdapter(selectedPaths, object : PathListAdapter.ItemClickListener {
            override fun onItemClick(i: Int) {
                // Removes the tapped position, then refreshes both lists so the grid marks match,
                // and updates the count.
                selectedPaths.removeAt(i)
                imageAdapter?.notifyDataSetChanged()
                detailAdapter?.notifyDataSetChanged()
                txtCount.text = buildCountText()
                rvImages.background =
                    ContextCompat.getDrawable(this@MultiselectorActivity, R.color.white)
            }

        })
        rvImages.adapter = imageAdapter
        rvImages.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rvImages.setHasFixedSize(true)
    }

    private fun showMessage(message: String) {
        ToastUtils.makeText(this, "Fragment $message", 2).show()
    }

    /**
     * The grant lambda runs only after CAMERA is granted; a denial goes to onWriteDenied, which
     * also closes this screen.
     */
    fun requestCameraPermission() {

        permissionsRequester = constructPermissionsRequest(
            Manifest.permission.CAMERA,
            onShowRationale = ::showRationaleForCamera,
            onPermissionDenied = ::onWriteDenied
        ) {
            // From API 29 the photo goes through the registerTakePhotoLauncher launcher with a uri
            // from ImageFileUtils; below that, launchCamera writes to a FileProvider file that
            // the media scanner indexes after capture.
            if (Build.VERSION.SDK_INT >= 29) {
                registerTakePhotoResultLauncher.launch(ImageFileUtils.createImageUri(this))
            } else {
                launchCamera()
            }
        }

        permissionsRequester.launch()
    }



    fun requestWritePermission() {
        // Both storage permissions are asked for together; once granted, fetchAlbums fills the
        // albums LiveData that initViews observes.
        permissionsRequesterWrite = constructPermissionsRequest(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            onShowRationale = ::showRationaleForCamera,
            onPermissionDenied = ::onWriteDenied
        ) {
            albumViewModel.fetchAlbums(this)
        }

        permissionsRequesterWrite.launch()
    }

    fun onWriteDenied() {
        ToastUtils.makeText(this, R.string.noti_permission, 2).show()
        finish()
    }


    /**
     * Proceeds without showing any explanation, so the system dialog appears directly.
     */
    fun showRationaleForCamera(request: PermissionRequest) {
        request.proceed()
    }

    /**
     * Registers the API 29+ capture launcher; each result, including null, goes to
     * onTakePhotoResult.
     */
    fun registerTakePhotoLauncher() {
        if (applicationContext != null) {
            registerTakePhotoResultLauncher = CameraCapture.registerCameraLauncher(
                applicationContext,
                this@MultiselectorActivity
            ) { resultUri -> onTakePhotoResult(resultUri) }

        }
    }

    /**
     * Delivered on the main thread only between onStart and onStop, while this activity is
     * registered. It retitles the screen, shows the grid and loads the tapped album's photos.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun albumEvent(album: AlbumItem) {
        tv_album_name.text = album.albumName
        rv_album_detail.visibility = View.VISIBLE
        albumViewModel.fetchAlbumPhotos(this, album.albumId)
    }

    /**
     * Creates the target file, wraps it in a FileProvider uri whose authority is the package name
     * plus ".provider", and sends the capture intent to the first system-only camera app. That app
     * gets read and write access to the uri. The intent is launched through cameraLauncher, so
     * scanCapturedPhoto runs on OK.
     */
    private fun launchCamera() {

        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        photoFile = MediaUtils.createImageFile(this)
        if (intent.resolveActivity(packageManager) != null && photoFile != null) {
            val authority = applicationContext.packageName + ".provider"
            val outputFileUri: Uri = FileProvider.getUriForFile(
                this,
                authority,
                photoFile!!
            )
            val listCam: List<ResolveInfo> =
                packageManager.queryIntentActivities(intent, PackageManager.MATCH_SYSTEM_ONLY)
            grantUriPermission(
                listCam[0].activityInfo.packageName,
                outputFileUri,
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
            intent.setPackage(listCam[0].activityInfo.packageName)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri)
            cameraLauncher.launch(intent)
        } else {
            // Reached when no activity resolves the capture intent or MediaUtils returned no file.
            throw IllegalStateException(
                ("This Application do not have"
                        ) + " Camera Application"
            )
        }
    }

    // "Cache" is a marker value that is never added to the selection
    fun addPath(path: String) {
        // The limit check comes first, so a real path at maxCount is rejected with a toast showing
        // the limit, while "Cache" gets through and is then ignored below.
        if (selectedPaths.size >= maxCount && path != "Cache") {
            if (path != "Cache") ToastUtils.makeText(
                this,
                getString(R.string.noti_max) + " " + maxCount + " " + getString(R.string.noti_max_photo),
                2
            ).show()
            return
        }


        if (path != "Cache") {
            // Single-photo modes replace the selection and open the next screen at once;
            // multi-select appends the photo and refreshes the count and both lists.
            if (screenType == ScreenType.EDITPHOTO || screenType == ScreenType.ADDFRAME || screenType == ScreenType.CUTOUT || screenType == ScreenType.CUTOUTADDIMAGE) {
                selectedPaths.clear()
                selectedPaths.add(path)
                detailAdapter?.notifyDataSetChanged()
                imageAdapter?.notifyDataSetChanged()

                openNextScreen()

            } else {
                selectedPaths.add(path)
                txtCount.text = buildCountText()
                detailAdapter?.notifyDataSetChanged()
                imageAdapter?.notifyDataSetChanged()
            }

        }
    }


    /**
     * Clears the ad listener and empties the container before destroying the banner.
     */
    override fun onDestroy() {
        super.onDestroy()
        adView?.setAdListener(null)
        findViewById<FrameLayout>(R.id.ad_view_container).removeAllViews()
        adView?.destroy()
    }

    override fun onPause() {
        super.onPause()
        adView?.pause()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        mediaUri = parseCameraUri(savedInstanceState)
        // The file the camera app is writing to, when this activity was recreated meanwhile.
        savedInstanceState.getString("PHOTO_FILE")?.let { photoFile = File(it) }
        // The photos selected before the screen was recreated.
        savedInstanceState.getStringArrayList("IMAGE_PATH_SELECTED")?.let { selectedPaths.addAll(it) }
        // The restored paths are appended to the current list, then the strip and count are
        // refreshed to match.
        imageAdapter?.notifyDataSetChanged()
        txtCount.text = buildCountText()

        Log.d("DAVE", "restore0: " + selectedPaths.size)
    }


    override fun onResume() {
        super.onResume()

        adView?.resume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // A null uri is stored as an empty string, which parseCameraUri turns back into null.
        outState.putString("IMAGE_PATH_FROM_CAMERA", mediaUri?.toString() ?: "")
        // A null photoFile stores a null string, and onRestoreInstanceState then leaves photoFile
        // unset.
        outState.putString("PHOTO_FILE", photoFile?.absolutePath)
        outState.putStringArrayList("IMAGE_PATH_SELECTED", ArrayList(selectedPaths))
        Log.d("DAVE", "save0: " + selectedPaths.size)
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        // Paired with unregister in onStop, so albumEvent is delivered only while the screen is
        // visible.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Returns null for a missing bundle, a blank string or a parse exception; otherwise it returns
     * the parsed uri.
     */
    private fun parseCameraUri(savedInstanceState: Bundle?): Uri? {
        return try {
            val uriString = savedInstanceState?.getString("IMAGE_PATH_FROM_CAMERA", "") ?: ""
            if (!TextUtils.isEmpty(uriString)) {
                Uri.parse(uriString)
            } else {
                null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

    }



    /**
     * With an empty selection it shows the minimum-photo toast; otherwise it dispatches on
     * screenType. FREESTYLE and CUTOUTADDIMAGE keep the selection after launching, EDITPHOTO and
     * CUTOUT clear it after starting their screen, and ADDFRAME returns the first path to its
     * caller and finishes.
     */
    private fun openNextScreen() {


        if (selectedPaths.isNotEmpty()) {

            screenType?.let {

                when (it) {
                    ScreenType.FREESTYLE -> {

                        val intent = Intent(this, FreeStyleActivity::class.java)
                        intent.putStringArrayListExtra(
                            "key_list_path",
                            selectedPaths
                        )
                        startActivity(intent)
                    }

                    ScreenType.EDITPHOTO -> {
                        val intent = Intent(this, PhotoEditorActivity::class.java)
                        intent.putStringArrayListExtra(
                            "key_list_path",
                            selectedPaths
                        )
                        startActivity(intent)
                        selectedPaths.clear()
                    }

                    ScreenType.ADDFRAME -> {
                        val returnIntent = Intent()
                        // Only selectedPaths[0] goes back to the caller under key_path, which
                        // suits single-photo mode where the list holds one path.
                        returnIntent.putExtra("key_path", selectedPaths[0])
                        setResult(RESULT_OK, returnIntent)
                        finish()
                        selectedPaths.clear()
                    }

                    ScreenType.CUTOUT -> {

                        val intent = Intent(this, CutoutChooseActivity::class.java)
                        intent.putStringArrayListExtra(
                            "key_list_path",
                            selectedPaths
                        )
                        intent.putExtra(
                            "cutout_choose_type",
                            CutoutChooseType.CAN_CHOOSE_TYPE
                        )
                        startActivity(intent)

                        selectedPaths.clear()

                    }

                    ScreenType.CUTOUTADDIMAGE -> {
                        val intent = Intent(this, CutoutChooseActivity::class.java)
                        intent.putStringArrayListExtra(
                            "key_list_path",
                            selectedPaths
                        )
                        intent.putExtra(
                            "cutout_choose_type",
                            CutoutChooseType.CANT_CHOOSE_TYPE
                        )

                        // Started for a result: pickLauncher finishes this screen when the chooser
                        // reports OK.
                        pickLauncher.launch(intent)
                    }

                    else -> {
                    }

                }
            }
        } else {
            ToastUtils.makeText(this, getString(R.string.noti_min_photo), 2).show()
        }
    }

    /**
     * The label depends on the mode, followed by the current selection size; for example, three
     * photos in FREESTYLE give the txt_count_photo text plus " ( 3 )".
     */
    fun buildCountText(): String {
        val resId = if (screenType == ScreenType.FREESTYLE) {
            R.string.txt_count_photo
        } else {
            R.string.txt_count_photo_frame
        }


        return resources.getString(resId) +
                " ( ${selectedPaths.size} )"
    }


}
