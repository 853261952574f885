/*
 * Shows a list of image files full-screen in a ViewPager, starting at a chosen index, and offers
 * set-as-wallpaper, share and delete actions for the image on screen. The path list and start
 * index come from the "images" and "pos" intent extras, and FullscreenPreviewAdapter renders them.
 * The page-change callbacks keep currentPath and currentPosition in step with the pager, and every
 * action reads those two fields. Deleting removes the entry at currentPosition from the same list
 * the adapter holds. When the list becomes empty, the activity returns to AlbumActivity.
 */
package com.obvador.familyphoto.ui.screen.album

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.viewpager.widget.ViewPager
import com.obvador.familyphoto.BuildConfig
import com.obvador.familyphoto.R
import com.obvador.familyphoto.base.BaseActivity
import com.obvador.familyphoto.databinding.ImagePreviewBinding
import com.obvador.familyphoto.ui.screen.MainActivity
import com.obvador.familyphoto.ui.screen.gallery.FullscreenPreviewAdapter
import com.obvador.familyphoto.dialog.DialogHost
import com.obvador.familyphoto.utils.BindingAdapters
import com.obvador.familyphoto.utils.ViewUtils
import com.obvador.familyphoto.utils.ads.AdHelper
import com.library.photo.frame.customview.dialog.ConfirmDialog
import kotlinx.android.synthetic.main.activity_image_preview.*
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.io.File

class ImagePreviewActivity : BaseActivity<ImagePreviewBinding, ImagePreviewViewModel>(), ViewPager.OnPageChangeListener {

    private lateinit var mListPath: MutableList<String>
    private var currentPath: String? = null
    private var mDialog: ConfirmDialog? = null
    private lateinit var mAdapter: FullscreenPreviewAdapter
    private var currentPosition = 0
    private val previewViewModel: ImagePreviewViewModel by viewModel()
    override fun getViewModel(): ImagePreviewViewModel = previewViewModel
    override fun getLayoutId(): Int = R.layout.activity_image_preview

    override fun initData() {
        // The "pos" extra defaults to 0 and must be a valid index into the list, because the next
        // line indexes the list directly.
        mListPath = intent.getStringArrayListExtra("images")
        currentPosition = intent.getIntExtra("pos", 0)
        // Set by hand because the listener is only added after the initial setCurrentItem, so that
        // jump sends no callback to this activity.
        currentPath = mListPath[currentPosition]
        mAdapter = FullscreenPreviewAdapter(this, mListPath)
        viewpager.adapter = mAdapter

        mAdapter.notifyDataSetChanged()
        // Passing false jumps straight to the page with no smooth-scroll animation.
        viewpager.setCurrentItem(currentPosition, false)
        viewpager.addOnPageChangeListener(this)
    }

    override fun onPageScrollStateChanged(state: Int) {}

    /**
     * During a drag, position is the left-hand page that is partly visible, so currentPath follows
     * the scroll before a page settles.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        currentPath = mListPath[position]
    }

    /**
     * The delete flow uses this index to remove the matching list entry.
     */
    override fun onPageSelected(position: Int) {
        currentPosition = position
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_share, menu)
        return true
    }

    override fun onBackPressed() {
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_home) {
            val intent = Intent(this, MainActivity::class.java)
            // CLEAR_TOP brings back an existing MainActivity and closes the activities above it;
            // EXTRA_SHOW_MAIN is passed along with it.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.putExtra(MainActivity.EXTRA_SHOW_MAIN, true)
            startActivity(intent)
        } else if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        // Both branches still return the superclass result.
        return super.onOptionsItemSelected(item)
    }

    override fun initViews() {
        // Gives the list a value here; initData later replaces it with the list from the intent.
        mListPath = ArrayList()
        adView = AdHelper.loadBanner(this, ad_view_container)
        BindingAdapters.bindSafeClick(iv_wallpaper) { setAsWallpaper() }
        BindingAdapters.bindSafeClick(txt_wallpaper) { setAsWallpaper() }
        // Passes an empty path when no image has been tracked yet.
        BindingAdapters.bindSafeClick(ic_share) { DialogHost.DialogHostDefaults.sharePhoto(this, this, currentPath ?: "") }
        BindingAdapters.bindSafeClick(txt_share) { DialogHost.DialogHostDefaults.sharePhoto(this, this, currentPath ?: "") }
        BindingAdapters.bindSafeClick(ic_delete) { showDeleteDialog() }
        BindingAdapters.bindSafeClick(txt_delete) { showDeleteDialog() }
        setupToolbar()
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Apply the regular typeface to the toolbar's title view
        val count = toolbar.childCount
        // Finds the first TextView whose text matches the title and stops, so only that view gets
        // the regular typeface.
        if (count > 0) {
            var i = 0
            do {
                val child = toolbar.getChildAt(i)
                if (child is TextView && ViewUtils.isEqual(child.text.toString(), toolbar.title.toString())) {
                    child.typeface = ViewUtils.getRegularTypeface()
                    break
                }
                ++i
            } while (i < count)
        }
    }

    fun setAsWallpaper() {
        val intent = Intent(Intent.ACTION_ATTACH_DATA)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        currentPath?.let {
            val url: Uri
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                url = FileProvider.getUriForFile(this, BuildConfig.APPLICATION_ID + ".provider", File(it))
            } else {
                url = Uri.fromFile(File(it))
            }
            intent.setDataAndType(url, "image/jpeg")
        }
        // The chooser still opens when currentPath is null, but the intent then carries no data.
        intent.putExtra("mimeType", "image/jpeg")
        startActivity(Intent.createChooser(intent, getString(R.string.txt_set_as_wallpaper) + " :"))
    }

    fun showDeleteDialog() {
        mDialog = ConfirmDialog(this, ConfirmDialog.WARNING_TYPE)
        mDialog?.let {
            it.setTitleText(getString(R.string.are_you_sure))
            it.setContentText(getString(R.string.message_content))
            it.setConfirmText(getString(R.string.confirm_delete))
            it.setConfirmClickListener { dialog -> onDeleteConfirmed(dialog) }
            it.show()
        }
    }

    /**
     * Deletes the file and broadcasts a media scan for it, so media indexes drop the file. It then
     * removes the list entry and refreshes the pager. Finally it turns the same dialog into a
     * success message.
     */
    private fun onDeleteConfirmed(sweetAlertDialog: ConfirmDialog) {
        sweetAlertDialog.setCancelable(true)
        File(currentPath).delete()
        sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(File(currentPath))))

        mListPath.removeAt(currentPosition)
        mAdapter.notifyDataSetChanged()
        // When the last image is deleted, the activity goes back to AlbumActivity with CLEAR_TOP
        // and finishes.
        if (mListPath.size <= 0) {
            val intent = Intent(this, AlbumActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            setResult(Activity.RESULT_OK, intent)
            startActivity(intent)
            finish()
        }
        // Here intent is the activity's own starting intent, because the local intent above exists
        // only inside the if block.
        setResult(Activity.RESULT_OK, intent)
        sweetAlertDialog.setTitleText(getString(R.string.deleted))
        sweetAlertDialog.setContentText(getString(R.string.noti_content_delete))
        sweetAlertDialog.setConfirmText(getString(R.string.ok))
        // Removes the listener so that a further confirm tap on the success dialog cannot run the
        // deletion again.
        sweetAlertDialog.setConfirmClickListener(null)
        sweetAlertDialog.changeAlertType(ConfirmDialog.SUCCESS_TYPE)
    }
}
