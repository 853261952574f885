/*
 * Shows a mixed list of photos, date headers, separator lines and native ads in a RecyclerView,
 * choosing each row's layout from the element's runtime type. Selection state lives on the
 * ImageItem and AlbumDate objects themselves, so the selection queries and the date-sync methods
 * scan the one shared list rather than keeping separate sets. Every bind sets isSelectionMode to
 * true while it runs and back to false at its end. The date checkbox listener and the refresh
 * posted by setDateSelected and updateSelectionState check that flag, so changes made during a
 * bind do not fire callbacks or start a nested full refresh. Touch handlers forward user actions
 * to the three listeners given at construction.
 */
package com.obvador.familyphoto.ui.screen.gallery

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.obvador.familyphoto.R
import com.obvador.familyphoto.data.model.AlbumDate
import com.obvador.familyphoto.data.model.ImageItem
import com.obvador.familyphoto.databinding.AdItemBinding
import com.obvador.familyphoto.databinding.DateCheckItemBaseBinding
import com.obvador.familyphoto.databinding.HorizontalLineBinding
import com.obvador.familyphoto.databinding.ItemLibraryBinding
import com.obvador.familyphoto.base.BaseActivity
import com.obvador.familyphoto.ui.callback.AlbumPreviewCallback
import com.obvador.familyphoto.utils.BindingAdapters
import unnamed.setVisibleIf
import java.util.stream.Collectors

class PhotoAdapter(
    private val context: Context?, mObjectList: List<Any>, private val mOnSelectPhoto: AlbumPreviewCallback,
    private val mOnLongClickImageListener: OnLongClickListener, private val mOnCheckedChangeImageListener: OnCheckedChangeListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * These values must stay distinct, because onCreateViewHolder and onBindViewHolder dispatch on
     * exactly these numbers; the line type is 0.
     */
    private val dateViewType = 1
    private val photoViewType = 2
    private val lineViewType: Int = 0
    private val adViewType = 3
    /**
     * Assigned only in init and in setItems, both with non-null lists, so the !! reads below never
     * meet null after construction.
     */
    private var items: List<Any>? = null
    /**
     * True only while a holder's bind is running, unless set from outside through
     * setSelectionMode.
     */
    var isSelectionMode = false
        private set
    var isCheckboxVisible = false
        private set

    fun getContext(): Context? {
        return context
    }

    /**
     * Paths of the selected ImageItems, with a null path listed as an empty string, so this list's
     * size always equals countSelected.
     */
    val selectedNames: List<String>
        get() = items!!.stream().filter { item -> item is ImageItem }.map { item -> item as ImageItem }.filter(ImageItem::isSelected).map { item -> item.path ?: "" }.collect(
            Collectors.toList()
        )
    val countSelected: Int
        get() = items!!.stream().filter { item -> item is ImageItem }.map { item -> item as ImageItem }.filter(
            ImageItem::isSelected
        ).collect(Collectors.toList()).size

    val allItem: List<Any>
        get() = items!!

    override fun getItemCount(): Int {
        return items!!.size
    }

    /**
     * The checks run in order: ImageItem gives 2, UnifiedNativeAd gives 3, an element equal to the
     * string "Line" gives 0, and anything else, AlbumDate included, falls to the date type 1. An
     * element of any other type is therefore bound as a date and fails its AlbumDate cast.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items!![position]
        return if (item is ImageItem) {
            photoViewType
        } else if (item is UnifiedNativeAd) {
            adViewType
        } else if (item.equals("Line")) {
            lineViewType
        } else {
            dateViewType
        }
    }

    fun getOnCheckedChangeListener(): OnCheckedChangeListener {
        return mOnCheckedChangeImageListener
    }

    fun getOnLongClickListener(): OnLongClickListener {
        return mOnLongClickImageListener
    }

    fun getOnSelectPhotoListener(): AlbumPreviewCallback {
        return mOnSelectPhoto
    }

    fun getDateViewType(): Int {
        return dateViewType
    }

    /**
     * Checks the header for imageItem's date only when every ImageItem with that date is selected.
     * For example, with 3 photos on a date and 2 selected, 2 != 3 gives false; selecting the third
     * gives 3 == 3, so true. Headers are matched by AlbumDate.path against ImageItem.date.
     */
    fun updateSelectionState(imageItem: ImageItem) {
        val selectedItemsInDate = items!!.stream()
            .filter { item -> item is ImageItem }
            .map { item -> item as ImageItem }
            .filter { item -> item.date == imageItem.date && item.isSelected }
            .collect(Collectors.toList()  // Collect selected items
            )
        val itemsInDate = items!!.stream()
            .filter { item -> item is ImageItem }
            .map { item -> item as ImageItem }
            .filter { item -> item.date == imageItem.date }  // Items in the same date
            .collect(Collectors.toList())
        val allDateItemSelected = selectedItemsInDate.size == itemsInDate.size
        items!!.stream()
            .filter { item -> item is AlbumDate }
            .map { item -> item as AlbumDate }
            .filter { item -> item.path == imageItem.date }  // Compare with date
            .forEach { item -> item.isSelected = allDateItemSelected }  // Update selection state
        (getContext() as BaseActivity<*, *>).runOnUiThread(Runnable {
            if (!isSelectionMode) {
                notifyDataSetChanged()  // Notify that the data has changed
            }
        })
    }

    /**
     * Line rows match no branch and get nothing bound, since their layout is static.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        if (viewType == getPhotoViewType()) {
            (holder as PhotoViewHolder).bind(items!![position])
        } else if (viewType == getDateViewType()) {
            (holder as AlbumDateViewHolder).bind(items!![position])
        } else if (viewType == getAdViewType()) {
            val nativeAd = items!![position] as UnifiedNativeAd
            val adHolder = holder as AdViewHolder

            // bindAd fills the binding's views first; bindNativeAd then writes through the asset
            // views registered on the ad view and attaches the ad with setNativeAd.
            adHolder.bindAd(nativeAd)
            bindNativeAd(nativeAd, adHolder.getAdView())
        }
    }

    fun getAdViewType(): Int {
        return adViewType
    }

    fun getPhotoViewType(): Int {
        return photoViewType
    }

    /**
     * These getters return the views registered in AdViewHolder's init, so the casts depend on
     * those ids being a TextView, a Button and an ImageView.
     */
    private fun bindNativeAd(nativeAd: UnifiedNativeAd, adView: UnifiedNativeAdView) {
        (adView.headlineView as TextView).setText(nativeAd.headline)
        (adView.callToActionView as Button).setText(nativeAd.callToAction)

        val icon = nativeAd.icon

        if (icon == null) {
            // INVISIBLE keeps the icon's space, so the ad layout does not shift when an ad has no
            // icon.
            adView.iconView.visibility = View.INVISIBLE
        } else {
            (adView.iconView as ImageView).setImageDrawable(icon.drawable)
            adView.iconView.visibility = View.VISIBLE
        }

        // Called after the assets are filled, so the ad is attached to a fully populated view.
        adView.setNativeAd(nativeAd)
    }

    /**
     * Any unrecognised view type falls back to the photo layout, the same as type 2.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Check the viewType and create the appropriate ViewHolder
        if (viewType == getPhotoViewType()) {
            // Create a view for a photo item
            val binding: ItemLibraryBinding = DataBindingUtil.inflate(
                LayoutInflater.from(parent.context),
                R.layout.item_library,
                parent,
                false
            ) // Inflate the layout using DataBindingUtil
            return PhotoViewHolder(binding) // Return the PhotoViewHolder
        } else if (viewType == getDateViewType()) {
            // Create a view for a date item
            val binding: DateCheckItemBaseBinding = DataBindingUtil.inflate(
                LayoutInflater.from(parent.context),
                R.layout.item_create_date_photo,
                parent,
                false
            ) // Inflate the layout for date view
            return AlbumDateViewHolder(binding) // Return the AlbumDateViewHolder
        } else if (viewType == lineViewType) {
            // Create a view for a separator line
            val binding: HorizontalLineBinding = DataBindingUtil.inflate(
                LayoutInflater.from(parent.context),
                R.layout.horizontal_line,
                parent,
                false
            ) // Inflate the layout for line view
            return LineViewHolder(binding) // Return the LineViewHolder
        } else if (viewType == getAdViewType()) {
            val binding: AdItemBinding = DataBindingUtil.inflate(
                LayoutInflater.from(parent.context),
                R.layout.item_ads,
                parent,
                false
            ) // Inflate the layout for ad view
            return AdViewHolder(binding) // Return the AdViewHolder
        } else {
            // Default case: create a view for a photo item
            val binding: ItemLibraryBinding = DataBindingUtil.inflate(
                LayoutInflater.from(parent.context),
                R.layout.item_library,
                parent,
                false
            ) // Inflate the layout using DataBindingUtil
            return PhotoViewHolder(binding) // Return the basic PhotoViewHolder
        }
    }

    /**
     * True for date, line and ad rows; only ImageItem rows give false.
     */
    fun isNonPhotoAt(position: Int): Boolean {
        return (items!!.get(position) is ImageItem) == false
    }

    /**
     * Sets isSelected on every ImageItem with the given date. The header's own flag is not touched
     * here; the date holder's listener writes it. The refresh is skipped during a bind, as in
     * updateSelectionState.
     */
    fun setDateSelected(date: String, selected: Boolean) {
        items!!.stream()
            .filter { item -> item is ImageItem }
            .map { item -> item as ImageItem }
            .filter { item -> item.date == date }
            .forEach { item -> item.isSelected = selected }
        (getContext() as BaseActivity<*, *>).runOnUiThread(Runnable {
            if (!isSelectionMode) {
                notifyDataSetChanged()
            }
        })
    }

    /**
     * Grows smallView's hit rectangle by bonus pixels, upward and to the right only, and installs
     * it on bigView so touches in that band reach smallView. getHitRect gives bounds in the
     * coordinates of smallView's parent. Assigning touchDelegate replaces any delegate bigView
     * already had.
     */
    private fun expandTouchArea(smallView: View, bonus: Int, bigView: View) {
        val bounds = Rect()
        smallView.getHitRect(bounds) // Lấy kích thước thật
        bounds.top -= bonus
        bounds.right += bonus

        val touchDelegate = TouchDelegate(bounds, smallView)
        bigView.touchDelegate = touchDelegate
    }

    /**
     * Keeps the caller's list object rather than a copy, then rebinds every row.
     */
    fun setItems(objectList: List<Any>) {
        items = objectList
        notifyDataSetChanged()
    }

    /**
     * Sends no notify. Every bind ends by setting the flag to false, which overwrites the value
     * set here.
     */
    fun setSelectionMode(selectionMode: Boolean) {
        this.isSelectionMode = selectionMode
    }

    fun setCheckboxVisible(checkboxVisible: Boolean) {
        this.isCheckboxVisible = checkboxVisible
        // A full refresh is needed because every photo and date row reads this flag only when it
        // is bound.
        notifyDataSetChanged()
    }

    fun expandTouchTarget(bigView: View, smallView: View, bonus: Int) {
        // Posted so the hit rectangle is read after layout; before layout a view's bounds are all
        // zero.
        bigView.post(Runnable { expandTouchArea(smallView, bonus, bigView) })
    }

    /**
     * The date header listener calls onDateChecked first and onSelectionDone after it.
     */
    interface OnCheckedChangeListener {
        fun onImageChecked(imageItem: ImageItem, isChecked: Boolean)
        fun onDateChecked(date: String, isChecked: Boolean)
        fun onSelectionDone()
    }

    interface OnLongClickListener {
        fun onImageLongClick(imageItem: ImageItem)
    }

    inner class PhotoViewHolder(private val binding: ItemLibraryBinding) :
        RecyclerView.ViewHolder(binding.getRoot()) {
        // Bind method to associate album data with the view binding
        fun bind(album: Any) {
            // Raised for this bind so any setDateSelected or updateSelectionState triggered
            // meanwhile skips notifyDataSetChanged.
            this@PhotoAdapter.isSelectionMode = true
            val selectedAlbum = album as ImageItem
            // With a null context, the image, listeners and checkbox are all left as they were,
            // but the touch expansion and pending bindings still run.
            if (context != null) {
                // Load the image into the ImageView using Glide
                Glide.with(context)
                    .asBitmap()
                    .load(selectedAlbum.path)
                    .apply(RequestOptions().error(R.drawable.placeholder)) // Set error drawable
                    .into(binding.ivPhoto) // Target the ImageView

                // Set click listener for the photo ImageView
                BindingAdapters.bindSingleClick(binding.ivPhoto) {
                    // Handle photo click
                    if (!this@PhotoAdapter.isCheckboxVisible) {
                        // A tap plays the animation and opens the preview only while checkboxes
                        // are hidden; while they show, a tap does nothing here.
                        binding.ivPhoto.startAnimation(
                            AnimationUtils.loadAnimation(
                                getContext() as Activity,
                                R.anim.click_img_animation
                            )
                        )
                        // A null date or path is passed as an empty string.
                        getOnSelectPhotoListener().openImagePreview(
                            selectedAlbum.date ?: "",
                            selectedAlbum.path ?: ""
                        )
                    }
                }

                // Set long click listener for the photo ImageView
                binding.ivPhoto.setOnLongClickListener(View.OnLongClickListener { mOnLongClickImageListener.onImageLongClick(selectedAlbum); true })

                // Set checkbox change listener
                binding.checkboxSelected.setOnCheckedChangeListener { _, isChecked ->
                    if (binding.checkboxSelected.getVisibility() == View.VISIBLE) {
                        // This listener is gated by the checkbox's visibility at the moment of the
                        // change, not by isSelectionMode.
                        mOnCheckedChangeImageListener.onImageChecked(selectedAlbum, isChecked) // Notify when image is checked
                    }
                }

                // Restores the stored flag, so a recycled view shows this item's state rather than
                // the previous item's.
                binding.checkboxSelected.setChecked(
                    selectedAlbum.isSelected
                )

                // Show or hide the checkbox
                binding.checkboxSelected.setVisibility(if (isCheckboxVisible) View.VISIBLE else View.GONE)

                // Show or hide the checkbox area
                binding.checkboxFrame.setVisibility(if (isCheckboxVisible) View.VISIBLE else View.GONE)
            }
            this@PhotoAdapter.isSelectionMode = false
            // Extends the checkbox's touch area by 50 pixels upward and to the right, within the
            // photo view.
            expandTouchTarget(binding.ivPhoto, binding.checkboxSelected, 50)
            binding.executePendingBindings() // Ensure bindings are executed immediately
        }
    }

    inner class AlbumDateViewHolder(private val binding: DateCheckItemBaseBinding) :
        RecyclerView.ViewHolder(binding.getRoot()) {
        // Bind method to associate album data with the view binding
        fun bind(mObject: Any) {
            val selectedAlbum = mObject as AlbumDate
            // Raised before setChecked, so the listener left by this view's previous binding
            // ignores the programmatic change because it checks this flag.
            this@PhotoAdapter.isSelectionMode = true
            // Set visibility of checkbox based on the checkboxVisible flag
            binding.checkBox.setVisibleIf(isCheckboxVisible)
            // Set the date text
            binding.dateText.setText(selectedAlbum.path)
            // Set the checkbox state
            binding.checkBox.setChecked(selectedAlbum.isSelected)
            // Set checkbox change listener
            binding.checkBox.setOnCheckedChangeListener { _, isChecked ->
                if (!this@PhotoAdapter.isSelectionMode) {
                    // Update the selection state for the corresponding date
                    (allItem.get(getAdapterPosition()) as AlbumDate).isSelected = isChecked
                    // By this point the header's flag has been written into the shared list at the
                    // holder's current position. The listener then gets the date, with a null path
                    // sent as an empty string, followed by onSelectionDone.
                    mOnCheckedChangeImageListener.onDateChecked(
                        selectedAlbum.path ?: "",
                        isChecked
                    ) // Notify when date is checked
                    mOnCheckedChangeImageListener.onSelectionDone() // Notify that selection is done
                }
            }
            // Cleared only after the new listener is attached and the state is restored, so later
            // user taps do get through.
            this@PhotoAdapter.isSelectionMode = false
            binding.executePendingBindings() // Ensure bindings are executed immediately
        }
    }

    inner class AdViewHolder(private val binding: AdItemBinding) :
        RecyclerView.ViewHolder(binding.getRoot()) {
        /**
         * Assigned once in init and reused for every ad bound to this holder.
         */
        private val adView: UnifiedNativeAdView

        fun getAdView(): UnifiedNativeAdView {
            return adView
        }

        // Bind the native ad's assets to the view binding
        fun bindAd(nativeAd: UnifiedNativeAd) {
            // Raised like the other binds, but bindAd sets no listeners, so the flag only delays
            // refreshes posted during it.
            this@PhotoAdapter.isSelectionMode = true
            binding.adHeadline.setText(nativeAd.headline)
            binding.adBody.setText(nativeAd.body)
            binding.adCallToAction.setText(nativeAd.callToAction)
            binding.adAdvertiser.setText(nativeAd.advertiser)

            val icon = nativeAd.icon

            if (icon == null) {
                binding.adAppIcon.visibility = View.INVISIBLE
            } else {
                binding.adAppIcon.setImageDrawable(icon.drawable)
                binding.adAppIcon.visibility = View.VISIBLE
            }

            binding.executePendingBindings() // Ensure bindings are executed immediately
            this@PhotoAdapter.isSelectionMode = false
        }

        init {
            // Registers the asset views with the UnifiedNativeAdView so that bindNativeAd can
            // reach them through headlineView, callToActionView and iconView.
            adView = binding.adView
            // Set ad assets.
            adView.headlineView = adView.findViewById(R.id.ad_headline)
            adView.bodyView = adView.findViewById(R.id.ad_body)
            adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
            adView.iconView = adView.findViewById(R.id.ad_app_icon)
        }
    }

    /**
     * Separator rows carry no data and are never bound.
     */
    inner class LineViewHolder(binding: HorizontalLineBinding) :
        RecyclerView.ViewHolder(
            binding.getRoot()
        )

    init {
        /**
         * Stores the caller's list itself, so changes the caller makes to it in place appear after
         * the next notify.
         */
        items = mObjectList
    }
}
