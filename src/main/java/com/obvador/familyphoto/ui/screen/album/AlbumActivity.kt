/*
 * Shows the photos held by the view model in a date-grouped grid and lets the user select, share
 * or delete them, opens a full-screen preview of a tapped image, and inserts one native ad into
 * the list. Every photo-list emission copies the data into the view model's shared items list and
 * builds a fresh PhotoAdapter over it. A delete or a returning preview triggers loadPhotos, which
 * comes back through that same observer. After each rebuild the view model's nativeAdRequest leads
 * to loadNativeAd, which inserts the ad into items and hands the list back to the adapter.
 */
package com.obvador.familyphoto.ui.screen.album

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.obvador.familyphoto.R
import com.obvador.familyphoto.base.BaseActivity
import com.obvador.familyphoto.dialog.DialogHost
import com.obvador.familyphoto.ui.callback.AlbumPreviewCallback
import com.obvador.familyphoto.data.model.AlbumDate
import com.obvador.familyphoto.data.model.ImageItem
import com.obvador.familyphoto.databinding.AlbumBinding
import com.obvador.familyphoto.ui.screen.gallery.PhotoAdapter
import com.library.photo.frame.customview.dialog.ConfirmDialog
import kotlinx.android.synthetic.main.activity_album_default.*
import lib.toast.util.ToastUtils
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.io.File
import java.io.FilenameFilter
import java.text.SimpleDateFormat
import kotlin.comparisons.compareValues

class AlbumActivity : BaseActivity<AlbumBinding, AlbumViewModel>(),
    AlbumPreviewCallback {
    private val albumViewModel: AlbumViewModel by viewModel()
    override fun getViewModel(): AlbumViewModel = albumViewModel
    private var deleteDialog: ConfirmDialog? = null
    /**
     * Created as an ArrayList in initData and refilled by openImagePreview, which later passes it
     * on as an ArrayList extra.
     */
    private var imagePaths: MutableList<String>? = null
    private var allSelected = false
    /**
     * Set after sharing or through setReloadOnResume, and consumed exactly once by the next
     * onResume.
     */
    private var reloadOnResume = false
    private val previewRequestCode = 10099
    private var adapter: PhotoAdapter? = null
    override fun getLayoutId(): Int = R.layout.activity_album_default
    override fun initData() {
        imagePaths = ArrayList()

        getViewModel().init()

        // Each emission replaces items and assigns a new adapter to the RecyclerView, so any ad
        // inserted earlier is dropped until the ad request below runs again.
        getViewModel().getPhotos().observe(this) { list ->
            getViewModel().items.clear()
            getViewModel().items.addAll(list)
            // An empty list hides share and delete; a non-empty one leaves them alone, because
            // they only appear once a long click starts selection mode.
            if (getViewModel().items.size == 0) {
                txt_empty.visibility = View.VISIBLE
                image_share.visibility = View.GONE
                image_delete.visibility = View.GONE
            } else {
                txt_empty.visibility = View.GONE
            }
            adapter = PhotoAdapter(
                this,
                getViewModel().items,
                this,
                object : PhotoAdapter.OnLongClickListener {
                    // A long click enters selection mode: checkboxes, the count title and the
                    // share and delete buttons all appear.
                    override fun onImageLongClick(item: ImageItem) {
                        updateTitle(true)
                        adapter?.setCheckboxVisible(true)
                        image_share.visibility = View.VISIBLE
                        image_delete.visibility = View.VISIBLE
                    }
                },
                object : PhotoAdapter.OnCheckedChangeListener {
                    override fun onImageChecked(item: ImageItem, checked: Boolean) {
                        item.isSelected = checked
                        if (!checked) {
                            allSelected = false; item.isSelected = false
                        }
                        adapter?.updateSelectionState(item)
                        updateTitle(true)
                    }

                    override fun onDateChecked(date: String, checked: Boolean) {
                        Log.d("BINH", "check all: " + date + "iscehck" + checked)
                        adapter?.setDateSelected(date, checked)
                    }

                    override fun onSelectionDone() {
                        updateTitle(true)
                    }
                })
            rv_library.adapter = adapter
            adapter?.notifyDataSetChanged()
            // Requested only after items is filled, so addNativeAds can find a date header to
            // place the ad after.
            getViewModel().requestNativeAd()

            getViewModel().stopPreparing()
        }
        // Reuses the open warning dialog and turns it into a success notice, then reloads. The
        // title is reset at once and again 100 ms later.
        getViewModel().deleteDone.observe(this) {
            deleteDialog?.apply {
                setCancelable(true);
                setTitleText(getString(R.string.deleted));
                setContentText(getString(R.string.noti_content_delete));
                setConfirmText(getString(R.string.ok)); setConfirmClickListener(null);
                changeAlertType(ConfirmDialog.SUCCESS_TYPE)
            }
            getViewModel().loadPhotos()
            updateTitle(false)
            if (getViewModel().items.size == 0) {
                txt_empty.visibility = View.VISIBLE
            }
            image_share.visibility = View.GONE
            image_delete.visibility = View.GONE
            Handler().postDelayed({
                updateTitle(false)
            }, 100)
        }

        getViewModel().nativeAdRequest.observe(this) {
            loadNativeAd()
        }

        getViewModel().loadPhotos()
    }

    override fun initViews() {
        // The span count is read from the screen orientation only here, when the views are set up.
        val manager: GridLayoutManager = GridLayoutManager(this, spanCount)
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Date headers and ads fill a whole row; in portrait, for example, a header takes
                // all 4 spans and each photo takes 1.
                return if (adapter?.isNonPhotoAt(position) == true) spanCount else 1
            }
        }
        rv_library.layoutManager = manager
        image_back.setOnClickListener { onBackPressed() }
        image_delete.setOnClickListener {
            val count = adapter?.countSelected
            if (count != 0) {
                deleteDialog = ConfirmDialog(this, ConfirmDialog.WARNING_TYPE)
                deleteDialog?.apply {
                    setTitleText(getString(R.string.are_you_sure))
                    setContentText(getString(R.string.message_content))
                    setConfirmText(getString(R.string.confirm_delete))

                    // Deletion runs in the view model; its completion arrives through the
                    // deleteDone observer in initData.
                    setConfirmClickListener {
                        showLoadingView()
                        getViewModel().deleteSelected(this@AlbumActivity)
                    }
                    show()
                }
            } else {
                ToastUtils.makeText(this, resources.getString(R.string.noti_min_photo), Toast.LENGTH_SHORT).show()
            }
        }
        image_share.setOnClickListener {
            val count = adapter?.countSelected
            if (count != 0) {
                val list = adapter?.selectedNames
                if (list != null) {
                    DialogHost.DialogHostDefaults.shareImages(this, this, list)
                    updateTitle(false)
                    // Makes the next onResume, after the share sheet closes, reload the photos and
                    // leave selection mode.
                    reloadOnResume = true
                }

            } else {
                ToastUtils.makeText(this, resources.getString(R.string.noti_min_photo), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Number of ads asked for in the single loadAds call.
     */
    private val adCount = 1

    // Puts the first loaded native ad at the top of an empty list, otherwise right after the first date header
    private fun addNativeAds() {
        if (nativeAds.size > 0) {
            if (getViewModel().items.size >= 0) {

                var isAdd = false
                if (getViewModel().items.size == 0) {
                    getViewModel().items.add(0, nativeAds[0])
                    isAdd = true
                }

                // Iterates a copy so that inserting into items does not disturb the loop, and
                // isAdd limits it to one insertion. For items [Date A, img1, Date B], the ad goes
                // to index 1, right after Date A.
                getViewModel().items.toMutableList().forEachIndexed { index, item ->

                    if (item is AlbumDate && !isAdd) {
                        getViewModel().items.add(index + 1, nativeAds[0])
                        isAdd = true
                    }
                }
                adapter?.setItems(getViewModel().items)
            }
        }
    }

    private var adLoader: AdLoader? = null
    private val nativeAds: MutableList<UnifiedNativeAd> =
        ArrayList()

    /**
     * Starts a fresh batch by dropping ads from any earlier load. Exceptions thrown while building
     * or starting the loader are printed and otherwise ignored.
     */
    private fun loadNativeAd() {
        try {
            nativeAds.clear()
            val builder = AdLoader.Builder(this, getString(R.string.native_id))

            builder.forUnifiedNativeAd { nativeAd ->
                nativeAds.add(nativeAd!!)
                // Inserting only once the loader has stopped loading means a multi-ad batch is
                // placed once; a failure still inserts any ads already collected.
                if (!adLoader!!.isLoading) {
                    addNativeAds()
                }
            }
            builder.withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(errorCode: Int) {
                    if (!adLoader!!.isLoading) {
                        addNativeAds()
                    }
                }
            })
            adLoader = builder.build()
            adLoader?.loadAds(AdRequest.Builder().build(), adCount)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The reference is overwritten again by the next photo-list emission.
     */
    fun setAdapter(adapter: PhotoAdapter?) {
        this.adapter = adapter
    }

    /**
     * Clears the flags on both image and date items, hides the checkboxes, and resets the title
     * after 200 ms.
     */
    private fun clearSelection() {
        getViewModel().items.forEach {
            if (it is ImageItem) {
                it.isSelected = false
            }
            if (it is AlbumDate) {
                it.isSelected = false
            }
        }
        adapter?.setCheckboxVisible(false)
        Handler().postDelayed({
            updateTitle(false)
        }, 200)
    }

    /**
     * The date argument is not used. Images come from a directory on external storage instead:
     * only .png files are taken, ordered newest first, and the preview opens at the index of path.
     * Nothing is launched if the directory is missing or holds no PNGs.
     */
    override fun openImagePreview(date: String, path: String) {
        imagePaths?.clear()
        SimpleDateFormat("d MMM yyyy")
        val dir = File(
            Environment.getExternalStorageDirectory()
                .toString() + "/" + getString(R.string.image_path)
        )
        val files = dir.listFiles(
            PngFileFilter()
        )

        if (files != null && files.isNotEmpty()) {
            // Sorting ascends by modification time and the reverse below makes it newest first.
            // For files a, b and c modified at times 1, 2 and 3, the list becomes [c, b, a] and a
            // tap on b gives pos 1.
            if (files.size > 1) files.sortWith(LastModifiedComparator())

            for (i in files.indices) {
                imagePaths?.add(files[i].absolutePath)
            }

            var pos = 0
            if (imagePaths != null) {
                imagePaths?.reverse()
                // The scan runs from the end down to 0, so if a path appears twice the lowest
                // index wins. A path that is not found leaves pos at 0.
                for (i in imagePaths?.size!! - 1 downTo 0) {
                    if (path == imagePaths!!.get(i)) {
                        pos = i
                    }
                }
            }
            val intent = Intent(this, ImagePreviewActivity::class.java)
            intent.putExtra("pos", pos)
            intent.putStringArrayListExtra("images", imagePaths as ArrayList<String>)
            intent.putExtra("IS_TAB", 0)
            startActivityForResult(intent, previewRequestCode)
        }
    }

    /**
     * Casts both arguments to File and orders them by ascending lastModified.
     */
    private class LastModifiedComparator<T>() : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            return compareValues((o1 as File).lastModified(), (o2 as File).lastModified())
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK result from the preview screen shows the loader and reloads the photos.
        if (requestCode == previewRequestCode && resultCode == Activity.RESULT_OK) {
            showLoadingView()
            getViewModel().loadPhotos()
        }
    }

    override fun onBackPressed() {
        // Back first leaves selection mode; only a second press, outside selection mode, navigates
        // to the main screen.
        if (adapter?.isCheckboxVisible == true) {
            clearSelection()
            image_share.visibility = View.GONE
            image_delete.visibility = View.GONE
        } else
            DialogHost.DialogHostDefaults.navigateToMain(this, this)
    }

    override fun onResume() {
        super.onResume()
        // Reloads, clears selection and hides share and delete, then resets the title 100 ms
        // later.
        if (reloadOnResume) {
            showLoadingView()

            getViewModel().loadPhotos()
            clearSelection()

            image_share.visibility = View.GONE
            image_delete.visibility = View.GONE
            reloadOnResume = false

            Handler().postDelayed({
                updateTitle(false)
            }, 100)
        }
    }

    fun setReloadOnResume(reload: Boolean) {
        this.reloadOnResume = reload
    }

    /**
     * With true, the title becomes the adapter's selected count, a space and the selected_h
     * string; with three items selected it starts with "3 ".
     */
    fun updateTitle(selected: Boolean) {
        this.txt_title.text =
            if (!selected) getString(R.string.album) else adapter?.countSelected
                .toString() + " " + getString(R.string.selected_h)
    }

    /**
     * Matches names ending in .png, ignoring case, so "IMG.PNG" is accepted.
     */
    private inner class PngFileFilter() : FilenameFilter {
        override fun accept(dir: File?, name: String?): Boolean {
            return name?.lowercase()!!.endsWith(".png")
        }
    }

    /**
     * Recomputed on every read: 4 columns when the screen is taller than it is wide, such as
     * 1080×2340, and 5 otherwise, including square displays.
     */
    val spanCount: Int
        get() {
            val displayMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            return if (displayMetrics.widthPixels < displayMetrics.heightPixels) 4 else 5
        }

    fun getAdapter(): PhotoAdapter? {
        return adapter
    }
}
