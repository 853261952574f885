/*
 * Shows a newly saved picture and lets the user share it, set it as wallpaper or delete it.
 * initData watches the view model's shareResult, then starts the save of the bitmap held by
 * MainApplication. When a result arrives, the frame from the launch bundle is saved if there is
 * one. saveImage then renames the temporary file, media-scans it and calls bindPreview, which
 * stores imagePath and attaches the button listeners. The share, wallpaper and delete buttons
 * therefore do nothing until a save has finished, and they all act on imagePath.
 */
package com.obvador.familyphoto.ui.screen.share

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.core.content.FileProvider
import com.obvador.familyphoto.BuildConfig
import com.obvador.familyphoto.MainApplication
import com.obvador.familyphoto.R
import com.obvador.familyphoto.base.BaseActivity
import com.obvador.familyphoto.dialog.DialogHost
import com.obvador.familyphoto.data.remote.response.MoreFrame
import com.obvador.familyphoto.databinding.ActivityShareBinding
import com.obvador.familyphoto.ui.screen.MainActivity
import com.obvador.familyphoto.ui.screen.ShareFirstRatingPrompt
import com.obvador.familyphoto.ui.screen.ShareRatingPrompt
import com.obvador.familyphoto.utils.ActivityUtils
import com.obvador.familyphoto.utils.ViewUtils
import com.obvador.familyphoto.utils.BindingAdapters.lastClickTime
import com.obvador.familyphoto.utils.rating.ShareHelper
import com.library.photo.frame.customview.dialog.ConfirmDialog
import kotlinx.android.synthetic.main.activity_share.*
import lib.photo.app.core.io.FileUtils
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.io.File

class ShareActivity : BaseActivity<ActivityShareBinding, ShareViewModel>() ,View.OnClickListener{

    /**
     * Renames the JVM getter so it does not clash with the getViewModel() override below.
     */
    @get:JvmName("shareViewModel")
    private val viewModel: ShareViewModel by viewModel()
    override fun getViewModel(): ShareViewModel = viewModel
    override fun getLayoutId(): Int = R.layout.activity_share

    //dialog
    private var dialog: ConfirmDialog? = null

    //current path
    private var imagePath = ""

    /**
     * Read lazily from the launch intent; null when the intent carries no bundle under this key.
     */
    private val shareBundle by lazy { intent.getBundleExtra("key_bundle_share_frame") }
    /**
     * Null when the bundle or its "key_frame" entry is missing, and then no frame is saved.
     */
    private val moreFrame: MoreFrame? by lazy { shareBundle?.getParcelable("key_frame") }

    /**
     * Decodes the whole file into a bitmap; BitmapFactory gives null on an unreadable file, which
     * leaves the preview empty.
     */
    private fun bindPreview(path: String) {
        intent?.apply {
            // imagePath changes only when the activity has an intent, since this sits inside
            // intent?.apply.
            imagePath = path
            imgPreview.setImageBitmap(BitmapFactory.decodeFile(imagePath))
        }

        // Listeners are attached here rather than in initViews, so clicks are possible only once a
        // saved file exists.
        iv_share_wallpaper.setOnClickListener(this)
        iv_delete.setOnClickListener(this)
        iv_share_other.setOnClickListener(this)

        imgPreview.setOnClickListener {

        }
    }

    override fun initData() {
        // A null result is ignored, so no preview or ad follows.
        viewModel.shareResult.observe(this) { result ->
            if (result != null) {
                moreFrame?.apply {
                    // The frame is saved before the image file is finished, and only when the
                    // bundle supplied one.
                    viewModel.saveFrame(this@ShareActivity, this)
                }
                saveImage(result.folderPath, result.folder, result.fileName)
            }
        }

        viewModel.screenState.observe(this) {
            when (it) {
                is ShareRatingPrompt -> {

                }

                is ShareFirstRatingPrompt -> {

                }

                else -> {

                }

            }
        }

        // Started after the observers are registered; the outcome arrives through shareResult.
        viewModel.saveBitmap(MainApplication.instance.bitmap, this)

    }

    private fun setupData() {

    }

    /**
     * Installs the toolbar as the action bar with an up arrow, then finds the child TextView whose
     * text equals the title. It gives only that first match the regular typeface; if no child
     * matches, nothing changes.
     */
    private fun applyTitleTypeface() {
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
        }
        var i = 0
        val count = toolbar.childCount
        while (i < count) {
            val child = toolbar.getChildAt(i)
            if (child is TextView) {
                if (ViewUtils.isEqual(child.text.toString(), toolbar.title.toString())) {
                    child.typeface = ViewUtils.getRegularTypeface()
                    break
                }
            }
            i++
        }
    }

    override fun initViews() {
        getSharedPreferences(BuildConfig.APPLICATION_ID, Context.MODE_PRIVATE)
        setupData()
        applyTitleTypeface()
    }

     /**
      * Offers the saved JPEG to apps that accept ATTACH_DATA, such as wallpaper pickers.
      */
     fun shareAsWallpaper() {
        val intent = Intent("android.intent.action.ATTACH_DATA")
        intent.addCategory("android.intent.category.DEFAULT")
        val filePath: String = imagePath
        var uri: Uri? = null
        if (Build.VERSION.SDK_INT >= 24) {
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            uri = FileProvider.getUriForFile(
                this@ShareActivity, BuildConfig.APPLICATION_ID + ".provider",
                File(filePath)
            )
        } else {
            uri = Uri.fromFile(File(filePath))
        }
        intent.setDataAndType(uri, "image/jpeg")
        intent.putExtra("mimeType", "image/jpeg")
        startActivity(Intent.createChooser(intent, getString(R.string.txt_set_as_wallpaper) + " :"))
    }

    /**
     * Copies "<dir>/<name>saving" to "<dir>/<name>" and deletes the temporary file; for example,
     * "a.jpgsaving" becomes "a.jpg". The copy is then media-scanned and previewed. Any exception is
     * only printed, and the preview stays unchanged.
     */
    private fun saveImage(folderPath: String?, folderFile: File?, fileName: String?) {
        // The progress dialog is hidden even when the activity is finishing.
        hideProgressDialog()
        try {
            // A finishing activity skips the count, the copy and the preview.
            if (isFinishing) return
            // Counted before the copy, so a failed copy still raises the save number.
            ShareHelper.incrementSaveNumber()
            var folder: File? = null
            // The directory is created only when no folder File was supplied.
            if (folderFile == null) {
                folder = File(folderPath.orEmpty())
                folder.mkdirs()
            }

            // Without a folder File the result's folder path is the folder.
            val dir = folderFile ?: folder
            val fileSave = File(dir, fileName + "saving")
            val newFile = File(dir, fileName)
            FileUtils.copyFile(fileSave, newFile)
            // Only the picture under its own name is kept.
            fileSave.delete()
            // Makes the new file visible to the media store; the completion callback does nothing.
            MediaScannerConnection.scanFile(
                this,
                arrayOf(newFile.toString()),
                null
            ) { path, uri -> }
            bindPreview(newFile.absolutePath.orEmpty())
            showInterstitialAd()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Passes to viewModel.chooseScreen only when the import count is above 1. A count of 1 does
     * nothing, and 2 triggers it.
     */
    fun showInterstitialAd() {
        val countImportInside = ActivityUtils.getCountImportInside(this)
        if (countImportInside > 1) {
            viewModel.chooseScreen(this)
        }
    }

    override fun onClick(view: View) {
        // ignore clicks that come within a second of the previous one
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return
        }
        // Updated only for accepted clicks. Taps at 0, 500 and 1200 ms: the second is dropped and
        // the third passes, because 1200 − 0 ≥ 1000.
        lastClickTime = SystemClock.elapsedRealtime()
        when (view.id) {
            R.id.iv_share_other -> {
                iv_share_other.startAnimation(AnimationUtils.loadAnimation(this, R.anim.click_img_animation))
                try {
                    val share = Intent(Intent.ACTION_SEND)
                    share.type = "image/*"
                    // Any exception while building or launching the share is only logged.
                    val bmpUri = Uri.fromFile(File(imagePath))
                    share.putExtra(Intent.EXTRA_STREAM, bmpUri)
                    startActivity(Intent.createChooser(share, resources.getString(R.string.share_with)))
                } catch (e: java.lang.Exception) {
                    Log.v("FreeCollageFragment", "Error sharing photo")
                }
            }

            R.id.iv_delete -> {
                iv_delete.startAnimation(AnimationUtils.loadAnimation(this, R.anim.click_img_animation))
                showDeleteDialog()
            }

            R.id.iv_share_wallpaper -> {
                iv_share_wallpaper.startAnimation(AnimationUtils.loadAnimation(this, R.anim.click_img_animation))
                shareAsWallpaper()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_share, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Builds a fresh warning dialog on each call. Confirming deletes imagePath, media-scans the
     * path, sets RESULT_OK and turns the same dialog into a success notice.
     */
    fun showDeleteDialog() {
        dialog = ConfirmDialog(this, ConfirmDialog.WARNING_TYPE)
        if (dialog != null) {
            dialog!!.setTitleText(getString(R.string.are_you_sure))
            dialog!!.setContentText(getString(R.string.message_content))
            dialog!!.setConfirmText(getString(R.string.confirm_delete))
            dialog!!.setConfirmClickListener { dialog: ConfirmDialog ->
                dialog.setCancelable(false)
                val file = File(imagePath)
                file.delete()
                // Scanning the now-missing path lets the media store drop its entry.
                MediaScannerConnection.scanFile(
                    this,
                    arrayOf(imagePath),
                    null
                ) { path, uri -> }
                setResult(RESULT_OK, intent)
                dialog.setTitleText(getString(R.string.deleted))
                dialog.setContentText(getString(R.string.noti_content_delete))
                dialog.setConfirmText(getString(R.string.ok))
                // Both buttons of the success notice go back to MainActivity with CLEAR_TOP, which
                // removes the activities above it, and ask it to show its main view.
                dialog.setConfirmClickListener { _ ->
                    val intent = Intent(this, MainActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    intent.putExtra(MainActivity.EXTRA_SHOW_MAIN, true)
                    startActivity(intent)
                }
                dialog.setCancelClickListener { _ ->
                    val intent = Intent(this, MainActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    intent.putExtra(MainActivity.EXTRA_SHOW_MAIN, true)
                    startActivity(intent)
                }
                // Switched to success type only after the new texts and listeners are in place.
                dialog.changeAlertType(ConfirmDialog.SUCCESS_TYPE)
            }
            dialog!!.show()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            // The return to MainActivity runs only when DialogHost reports onFinished after its
            // interstitial step.
            R.id.action_home -> DialogHost.DialogHostDefaults.showInterstitialAd(this, object : DialogHost.NavigationCallback {
                override fun onFinished() {
                    val intent = Intent(this@ShareActivity, MainActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    intent.putExtra(MainActivity.EXTRA_SHOW_MAIN, true)
                    startActivity(intent)
                }
            })
        }
        // The parent's result is returned even for items handled above.
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // Dismisses any progress dialog still showing before the activity is torn down.
        hideProgressDialog()
        super.onDestroy()
    }
}
