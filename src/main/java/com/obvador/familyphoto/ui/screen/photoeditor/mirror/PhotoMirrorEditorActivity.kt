/*
 * Lets the user pick a mirror layout for one bitmap and saves the mirrored view. init copies the
 * shared bitmap into mirrorBitmap, styles the toolbar title and shows the MirrorView panel at the
 * bottom. The panel's listener binds each chosen option as a template on the TVMirror callback,
 * then binds the bitmap into it, and records the layout in mirrorType. Both the save menu item and
 * closing the panel check mirrorType. NONE finishes with no result, and any other layout draws
 * TVMirror into a bitmap.
 */
package com.obvador.familyphoto.ui.screen.photoeditor.mirror

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.FrameLayout
import android.widget.TextView
import app.bitmap.util.BitmapUtils
import androidx.appcompat.widget.Toolbar
import com.bumptech.glide.manager.SupportRequestManagerFragment
import com.obvador.familyphoto.MainApplication
import com.obvador.familyphoto.R
import com.obvador.familyphoto.ViewIds
import com.obvador.familyphoto.base.BaseStatefulActivity
import com.obvador.familyphoto.data.model.`object`.model.CollageLayout
import com.obvador.familyphoto.data.model.`object`.model.MirrorOption
import com.obvador.familyphoto.databinding.ActivityBinding2
import com.obvador.familyphoto.dialog.AnimatedViewHost
import com.obvador.familyphoto.dialog.DialogHost
import com.obvador.familyphoto.ui.customview.adjust.MirrorView
import com.obvador.familyphoto.ui.customview.template.TVMirror
import com.obvador.familyphoto.ui.screen.frame.listener.ItemListener
import com.obvador.familyphoto.ui.screen.frame.listener.view.TemplateBindListener
import com.obvador.familyphoto.utils.ViewUtils
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Mirror editor. It reads its source from MainApplication.instance.bitmap, and on save writes the
 * rendered result back there and returns RESULT_OK.
 */
class PhotoMirrorEditorActivity : BaseStatefulActivity<ActivityBinding2, PhotoMirrorViewModel>(), AnimatedViewHost {

    private val mirrorViewModel by viewModel<PhotoMirrorViewModel>()
    /**
     * This is resolved on first use, after the layout holding tv_mirror exists; reading it earlier
     * would throw.
     */
    val mirrorCallback: TemplateBindListener by lazy { findViewById<TVMirror>(ViewIds.tv_mirror).callback }
    /**
     * Set by prepareViews. While it is null, the listener binds only the template and no image.
     */
    var mirrorBitmap: Bitmap? = null
    /**
     * NONE means no layout was chosen, so save and panel close just finish without setting a
     * result.
     */
    var mirrorType = CollageLayout.NONE

    private val frameView: MirrorView by lazy {
        MirrorView(this).apply {
            this.mirrorCallbackMain = object : ItemListener {
                // mirrorType is not set here; only onItemChanged and onItemRemoved assign it.
                override fun onItemAdded(type: MirrorOption) {
                    this@PhotoMirrorEditorActivity.mirrorCallback.onTemplateBound(type, getViewModel().bitmapManager)
                    mirrorBitmap?.let { bitmap ->
                        this@PhotoMirrorEditorActivity.mirrorCallback.onImageBound(bitmap, type.mirrorType)
                    }
                }

                override fun onItemRemoved(item: MirrorOption?) {
                    // A null item counts as NONE, so closing the panel with no selection finishes
                    // without a result.
                    mirrorType = item?.mirrorType ?:  CollageLayout.NONE
                    if (mirrorType == CollageLayout.NONE) {
                        finish()
                    } else {
                        saveMirrorBitmap()
                    }
                }

                override fun onItemChanged(mirrorItem: MirrorOption) {
                    this@PhotoMirrorEditorActivity.mirrorCallback.onTemplateBound(mirrorItem, getViewModel().bitmapManager)
                    mirrorBitmap?.let { bitmap ->
                        this@PhotoMirrorEditorActivity.mirrorCallback.onImageBound(bitmap, mirrorItem.mirrorType)
                    }
                    // This is recorded after binding, so a later save or panel close uses this
                    // layout.
                    mirrorType = mirrorItem.mirrorType
                }
            }
            bindActivity(this@PhotoMirrorEditorActivity)
        }
    }

    private fun saveMirrorBitmap() {
        val mirrorView = findViewById<TVMirror>(ViewIds.tv_mirror)
        // The bitmap matches the view's laid-out size, so a view with 0 width or height makes
        // createBitmap throw.
        val mirrorSrc = Bitmap.createBitmap(mirrorView.width, mirrorView.height, Bitmap.Config.ARGB_8888)
        val c = Canvas(mirrorSrc)
        mirrorView.draw(c)
        // The capture is cropped to its content and replaces the shared bitmap that prepareViews
        // reads.
        MainApplication.instance.bitmap = BitmapUtils.cropToContent(mirrorSrc)
        // The launching intent is returned as is, with no bitmap in it; the result travels only
        // through the shared field.
        setResult(RESULT_OK, intent)
        finish()
    }

    private fun prepareViews() {
        // No intent extras are read. A non-null intent only gates the read of the shared bitmap,
        // and a null shared bitmap leaves mirrorBitmap null.
        if (intent != null) {
            val bitmap = MainApplication.instance.bitmap
            if (bitmap != null) {
                mirrorBitmap = bitmap
            }
        }
    }

    private fun prepareData() {

    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById(ViewIds.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The loop looks for the first TextView child whose text equals the toolbar title and
        // gives it the regular typeface. With 3 children and the title at index 1, it checks index
        // 0, then 1, and returns. If nothing matches, it stops after the last child.
        val childCount = findViewById<Toolbar>(ViewIds.toolbar).childCount
        var i = 0
        if (childCount > 0) {
            do {
                val nextIndex = i + 1
                val view = findViewById<Toolbar>(ViewIds.toolbar).getChildAt(i)
                if (view is TextView && ViewUtils.isEqual(view.text.toString(), findViewById<Toolbar>(ViewIds.toolbar).title.toString())) {
                    view.typeface = ViewUtils.getRegularTypeface()
                    return
                } else {
                    if (nextIndex >= childCount) {
                        return
                    }
                    i = nextIndex
                }
            } while (true)
        }
    }

    /**
     * prepareViews runs first, so mirrorBitmap is set before the panel whose callbacks read it is
     * shown.
     */
    private fun init() {
        prepareViews()
        setupToolbar()
        addViewFromBottom(frameView, addToBackStack = false)

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_photo_editor_mirror
    }

    override fun initData() {
        prepareData()
    }

    override fun getViewModel(): PhotoMirrorViewModel {
        return mirrorViewModel
    }

    override fun initViews() {
        init()
    }




    /**
     * These containers are looked up on every access, so they are usable only after the layout is
     * set.
     */
    override val frameLayout: FrameLayout
        get() = findViewById(ViewIds.container_bottom)
    override val overlayLayout: FrameLayout
        get() = findViewById(ViewIds.container_bottom_navigate)
    override val context: Context
        get() = this
    override fun onBackPressed() {
        // Glide's request-manager fragment is excluded so it is not counted as an open panel. One
        // panel is popped per back press; with none open, the exit goes through
        // showExitConfirmation.
        val fragmentList = supportFragmentManager.fragments.filter { fragment ->
            fragment !is SupportRequestManagerFragment
        }
        if (fragmentList.size > 0) {
            supportFragmentManager.popBackStack()
        } else {
            DialogHost.DialogHostDefaults.showExitConfirmation(this, this, getViewModel().isReady())
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_editor, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home goes through the same exit confirmation as a back press with no open panels.
        if (item.itemId == android.R.id.home) {
            DialogHost.DialogHostDefaults.showExitConfirmation(this, this, getViewModel().isReady())
        } else if (item.itemId == R.id.action_save) {
            // This is the same rule as onItemRemoved: with no layout chosen, leave without a
            // result.
            if (mirrorType == CollageLayout.NONE) {
                finish()
            } else {
                saveMirrorBitmap()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        getViewModel().stopPreparing()
    }

    override fun onResume() {
        super.onResume()
        getViewModel().stopPreparing()
        // adView comes from the base class; when it is null, resume is skipped.
        this.adView?.resume()
    }

}
