/*
 * Shows a bottom panel for blending a gallery photo through a horizontal list of mix filters and a
 * strength bar, and reports every choice to a FilterEditListener. setup must run first: it stores
 * the activity, wires the buttons and the bar, and builds the adapter and fills it with the
 * photo-mix filters. photoMixCallbackMain must already be set by then, because the bar listener
 * and filterCallback both call it. loadImage then loads the picked file, shows it in the gallery
 * thumbnail and selects the first filter, which turns on mix mode. Selection, strength, save and
 * cancel all go out through photoMixCallbackMain, and currentFilterItem and bitmapGallery keep the
 * state between those calls.
 */
package com.obvador.familyphoto.ui.customview.adjust

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obvador.familyphoto.R
import com.obvador.familyphoto.ViewIds
import com.obvador.familyphoto.databinding.AdjustBlendBinding
import com.obvador.familyphoto.ui.customview.adjust.listener.FilterCallback
import com.obvador.familyphoto.ui.customview.bottombar.adapter.PhotoMixAdapter
import com.obvador.familyphoto.ui.screen.frame.listener.FilterEditListener
import com.obvador.familyphoto.utils.frameassets.EditorMenus
import com.obvador.familyphoto.utils.getStringRes
import com.library.photo.frame.filter.FilterItem
import com.library.photo.frame.filter.FilterManager
import app.bitmap.util.BitmapLoader

class PhotoMixView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : BaseBindingView<FilterItem, AdjustBlendBinding>(context, attrs, defStyleAttr) {

    private val saveButton: ImageView by lazy {
        controlsContainer.root.findViewById(R.id.iv_done)
    }

    private val seekbar: SeekBar by lazy {
        controlsContainer.root.findViewById(R.id.sb_strength)
    }

    private val cancelButton: ImageView by lazy {
        controlsContainer.root.findViewById(R.id.iv_close)
    }

    private lateinit var photoMixAdapter: PhotoMixAdapter

    var currentFilterItem: FilterItem? = null

    var currentPath: String? = null

    lateinit var listFunction: List<FilterItem>

    lateinit var photoMixCallbackMain: FilterEditListener


    /**
     * Shared by the adapter, setup and loadImage. A selection copies the item's own stored
     * progress into the bar, which the bar listener ignores because it is not a user change. It
     * then asks the listener to apply the item to bitmapGallery, which stays null until an image
     * has loaded.
     */
    val filterCallback: FilterCallback by lazy {
        object : FilterCallback {
            override fun onFilterSelected(itemId: Int, filterItem: FilterItem) {
                currentFilterItem = filterItem
                seekbar.progress = filterItem.progress
                photoMixCallbackMain.onFilterApplied(filterItem,bitmapGallery)
            }
        }
    }

    var bitmapGallery: Bitmap? = null

    val rv_bottom: RecyclerView by lazy {
        controlsContainer.root.findViewById(R.id.lv_adjust)
    }

    init {
        this.addView(this.controlsContainer.root, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    private fun onSaveClick(view: View) {
        // Passes the remembered item, which is null if nothing was selected or if cancel has
        // cleared it.
        photoMixCallbackMain.onFilterPicked(currentFilterItem)
    }

    private fun onCancelClick(view: View) {
        // Cleared before notifying, so a later setup does not reselect the dropped filter.
        currentFilterItem = null
        photoMixCallbackMain.onCancel()
    }

    private fun onGalleryClick(view: View) {
        photoMixCallbackMain.onApply()
    }

    var activity: Activity? = null

    fun setup(activity: Activity) {
        this.activity = activity
        saveButton.setOnClickListener { onSaveClick(it) }
        cancelButton.setOnClickListener { onCancelClick(it) }
        findViewById<AppCompatImageView>(ViewIds.iv_gallery).apply {
            setOnClickListener { onGalleryClick(it) }
        }
        seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only the user's drags are forwarded here; progress set in code, as in
                // onFilterSelected or loadImage, is reported separately where needed.
                if (fromUser) {
                    photoMixAdapter.postStrength(progress)
                    photoMixCallbackMain.onIndexChanged(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
        // The bar stays disabled until loadImage has a path to blend.
        seekbar.isActivated = false
        seekbar.isEnabled = false
        photoMixAdapter = PhotoMixAdapter(
            context,
            filterCallback
        ) {
            Toast.makeText(
                activity,
                getStringRes(R.string.hint_photo_mix),
                Toast.LENGTH_SHORT
            ).show()
        }

        FilterManager.addPhotoMixFilters()
        listFunction = EditorMenus.getFilterItems()
        photoMixAdapter.items = listFunction
        rv_bottom.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        rv_bottom.adapter = photoMixAdapter
        photoMixAdapter.notifyDataSetChanged()
        // When a filter is kept from an earlier setup, it is applied again at the adapter's
        // current position.
        currentFilterItem?.let {
            filterCallback.onFilterSelected(photoMixAdapter.selectedPosition, it)
        }
    }

    fun loadImage(path: String) {
        currentPath = path
        seekbar.isActivated = true
        seekbar.isEnabled = true
        // Default blend strength for a newly picked image
        seekbar.progress = 80
        // Selection goes back to the first entry, which matches the item applied once the bitmap
        // arrives.
        photoMixAdapter.setSelectedPositionAndRefresh(0)

        if (context != null) {
            // Throws unless setup has already stored the activity.
            BitmapLoader.load(
                activity!!,
                1080,
                currentPath,
                object : BitmapLoader.BitmapLoadCallback {
                    override fun onBitmapLoaded(bitmap: Bitmap?) {
                        if (bitmap != null) {
                            bitmapGallery = bitmap
                            findViewById<AppCompatImageView>(ViewIds.iv_gallery).setImageBitmap(
                                bitmap
                            )
                            photoMixAdapter.isMixMode = true
                            // onFilterSelected replaces the default 80 with the first item's own
                            // progress, so 80 shows only while loading is pending.
                            filterCallback.onFilterSelected(photoMixAdapter.selectedPosition,listFunction.get(0))
                            // This reports the bar's value, which onFilterSelected has just
                            // set from the item, so the mix matches what the bar shows.
                            photoMixCallbackMain.onIndexChanged(seekbar.progress)
                        }
                    }

                    override fun onLoadFailed() {
                        // Nothing was loaded: the bar is usable only while an earlier image is.
                        seekbar.isActivated = bitmapGallery != null
                        seekbar.isEnabled = bitmapGallery != null
                    }
                })
        }
    }

    override fun getLayoutRes(): Int = R.layout.layout_custom_photomix
    override fun getMHandler(): Handler? = null
}
