/*
 * Shows the bitmap stored in MainApplication as oldBitmap in a CropViewTouch the user cannot move
 * or zoom, and lets them drag a CropImageView overlay that can be held to a ratio chosen in
 * RatioAdapter or left free. initViews loads the bitmap into sourceBitmap, builds the ratio list
 * and, after layout, sizes the overlay to the displayed bitmap. The save menu item opens a
 * confirmation; "yes" runs saveCroppedImage. That method maps the overlay rectangle back into
 * bitmap pixels through the inverse of the display matrix on a background dispatcher, crops, and
 * stores the result in MainApplication. It then finishes with RESULT_OK.
 */
package com.obvador.familyphoto.ui.screen.crop

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bitmap.util.Matrix3x3
import com.obvador.familyphoto.MainApplication
import com.obvador.familyphoto.R
import com.obvador.familyphoto.ViewIds
import com.obvador.familyphoto.base.BaseActivity
import com.obvador.familyphoto.dialog.DialogHost
import com.obvador.familyphoto.base.listener.RatioSelectListener
import com.obvador.familyphoto.databinding.ActivityCropBinding
import com.obvador.familyphoto.ui.screen.background.adapter.SpacingItemDecoration
import com.obvador.familyphoto.ui.screen.crop.touch.CropTouchTypes
import com.obvador.familyphoto.ui.screen.crop.touch.CropViewTouch
import com.library.photo.frame.customview.crop.CropImageView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.androidx.viewmodel.ext.android.getViewModel

class CropActivity : BaseActivity<ActivityCropBinding, CropViewModel>(), RatioSelectListener {

    private val layoutId: Int = R.layout.activity_crop
    override fun getLayoutId(): Int {
        return layoutId
    }

    /**
     * The JvmName is needed because this property's default getter would be named getViewModel(),
     * which clashes with the overriding getViewModel() method below; the instance is resolved
     * through Koin on first access.
     */
    @get:JvmName("cropViewModel")
    private val viewModel: CropViewModel by lazy { getViewModel(clazz = CropViewModel::class) }
    override fun getViewModel(): CropViewModel {
        return viewModel
    }

    override fun initData() {
    }


    override fun initViews() {
        // Making the toolbar the action bar is what routes the up arrow to onOptionsItemSelected
        // as android.R.id.home.
        setSupportActionBar(findViewById(ViewIds.toolbar))
        val actionBar = supportActionBar
        actionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(false)
        }

        // Set the old (editing) bitmap into the touch view for display
        sourceBitmap = MainApplication.instance.oldBitmap
        // If MainApplication has no old bitmap, sourceBitmap stays null and a later save only
        // hides the loading view.
        findViewById<CropViewTouch>(ViewIds.image_crop).setImageBitmap(sourceBitmap)

        setupRatioList()

        // Scaling and touch are turned off below so only the overlay is adjusted; cropBitmapToRect
        // reads imageViewMatrix at save time and relies on it matching the image as displayed.
        findViewById<CropViewTouch>(ViewIds.image_crop).displayType =
            CropTouchTypes.DisplayType.FIT_TO_SCREEN
        // Disable scaling
        findViewById<CropViewTouch>(ViewIds.image_crop).setScaleEnabled(false)
        // Remove touch handling from CropViewTouch
        findViewById<CropViewTouch>(ViewIds.image_crop).setOnTouchListener(null)
        findViewById<CropViewTouch>(ViewIds.image_crop).isEnabled = false

        // Sync the overlay to the bitmap bounds once the view is laid out.
        findViewById<CropViewTouch>(ViewIds.image_crop).post {
            // Runs after layout so bitmapRect reflects the fitted image; the ratio handlers also
            // pass bitmapRect as the bounds for setCropRatio.
            syncCropRectToBitmap()
        }

        // Free is the default ratio
        findViewById<LinearLayout>(ViewIds.ll_ratio_free).isSelected = true

        // Free clears any adapter selection and passes -1f instead of a ratio.
        findViewById<LinearLayout>(ViewIds.ll_ratio_free).setOnClickListener {
            onFreeRatioClick(it)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_editor_crop, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Finishing here sets no result, so the caller receives the default RESULT_CANCELED.
        if (item.itemId == android.R.id.home) {
            finish()
        } else if (item.itemId == R.id.action_save) {
            // If the dialog cannot be shown, the activity still ends with RESULT_OK, but without
            // the is_change_blur extra and with MainApplication's bitmaps left unchanged.
            try {
                // Show confirmation dialog before saving
                showSaveDialog()
            } catch (e: Exception) {
                e.printStackTrace()
                setResult(RESULT_OK, Intent())
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun showSaveDialog() {
        val title = resources.getString(R.string.txt_crop_dialog)
        val buttonRight = resources.getString(R.string.txt_yes)
        val buttonLeft = resources.getString(R.string.txt_no)

        // Only the right-hand button has an action, and it always saves with isChangeBlur set to
        // true.
        DialogHost.DialogHostDefaults.showConfirmation(
            this,
            title,
            buttonRight,
            { saveCroppedImage(true) },
            false,
            buttonLeft
        )
    }

    private var ratioAdapter: RatioAdapter? = null
    /**
     * Both the adapter and the layout manager are assigned in setupRatioList, which initViews
     * calls before either is used.
     */
    private lateinit var layoutManager: LinearLayoutManager

    private fun setupRatioList() {
        layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        ratioAdapter = RatioAdapter(this, this)
        findViewById<RecyclerView>(ViewIds.rv_ratio_crop).addItemDecoration(SpacingItemDecoration())
        findViewById<RecyclerView>(ViewIds.rv_ratio_crop).layoutManager = layoutManager
        findViewById<RecyclerView>(ViewIds.rv_ratio_crop).adapter = ratioAdapter
        ratioAdapter?.notifyDataSetChanged()
    }

    /**
     * The reciprocal of the adapter value is passed, so the 4f/3f item sends 0.75f and the 5f/4f
     * item sends 0.8f.
     */
    override fun onRatioSelected(ratio: Float, position: Int) {
        // Deselect Free button when a specific ratio is chosen
        findViewById<LinearLayout>(ViewIds.ll_ratio_free).isSelected = false
        // Update CropImageView mode to enforce the selected ratio
        findViewById<CropImageView>(ViewIds.crop_view).setCropRatio(findViewById<CropViewTouch>(ViewIds.image_crop).bitmapRect, 1 / ratio)
    }

    private fun onFreeRatioClick(view: View) {
        findViewById<LinearLayout>(ViewIds.ll_ratio_free).isSelected = true
        // A value of -1 matches no row, so the full refresh clears the highlight on every row,
        // because bind compares each position with selectedPosition.
        ratioAdapter?.selectedPosition = -1
        ratioAdapter?.notifyDataSetChanged()
        // Reset to free mode
        findViewById<CropImageView>(ViewIds.crop_view).setCropRatio(findViewById<CropViewTouch>(ViewIds.image_crop).bitmapRect, -1f)
    }

    /**
     * Stored source bitmap for cropping
     */
    private var sourceBitmap: Bitmap? = null

    /**
     * Apply CropImageView's crop selection to the original bitmap
     */
    private fun cropBitmapToRect(bitmap: Bitmap): Bitmap {
        // Get the crop region from CropImageView (screen coordinates)
        val cropRect = findViewById<CropImageView>(ViewIds.crop_view).cropRect

        // Matrix mapping bitmap points into display coordinates
        val imageMatrix = findViewById<CropViewTouch>(ViewIds.image_crop).imageViewMatrix

        // Extract current matrix values
        val matrixValues = FloatArray(9)
        // Android fills the array with the nine matrix values in row-major order, which is the
        // form Matrix3x3 takes.
        imageMatrix.getValues(matrixValues)

        // Invert the matrix
        val transformer = Matrix3x3(matrixValues).inverse()
        // Copying the inverse back into an android Matrix allows mapRect to be used. For example,
        // if the display scales by 0.5 and shifts by (100, 40), an overlay left edge of 200 maps
        // to bitmap x (200 − 100) / 0.5 = 200. The values are then truncated with toInt, and
        // Bitmap.createBitmap throws if the rectangle reaches outside the bitmap or has zero size.
        val transformMatrix = Matrix().apply { setValues(transformer.getValues()) }

        // Transform crop rect from display/view coordinates to bitmap coordinates
        transformMatrix.mapRect(cropRect)

        // Crop the bitmap to the mapped rectangle
        return Bitmap.createBitmap(
            bitmap,
            cropRect.left.toInt(),
            cropRect.top.toInt(),
            cropRect.width().toInt(),
            cropRect.height().toInt(),
        )
    }


    /**
     * Save the cropped image result
     */
    private fun saveCroppedImage(isChangeBlur: Boolean) {
        // The loading view stays up until the Main block below hides it, whether or not a bitmap
        // was produced.
        showLoadingView()
        launch {
            // The crop runs on the Default dispatcher so pixel copying stays off the main thread;
            // it still reads the views' rect and matrix from there.
            val croppedBitmap = withContext(Dispatchers.Default) {
                val original = sourceBitmap ?: return@withContext null
                return@withContext cropBitmapToRect(original)
            }

            withContext(Dispatchers.Main) {
                hideLoadingView()
                // With a null result, the screen stays open with no message.
                if (croppedBitmap != null) {
                    // The crop becomes both the new and the old bitmap, so reopening this screen
                    // shows the cropped image through oldBitmap in initViews.
                    MainApplication.instance.setNewBitmap(croppedBitmap).setOldBitmap(croppedBitmap)
                    val resultIntent = Intent()
                    resultIntent.putExtra("is_change_blur", isChangeBlur)
                    setResult(RESULT_OK, resultIntent)
                    finish()
                }
            }


        }
    }

    /**
     * Sync crop overlay to the image bitmap bounds.
     */
    private fun syncCropRectToBitmap() {
        val bitmapRect = findViewById<CropViewTouch>(ViewIds.image_crop).bitmapRect
        // The overlay starts out covering the whole displayed bitmap.
        findViewById<CropImageView>(ViewIds.crop_view).cropRect = bitmapRect
    }

}
