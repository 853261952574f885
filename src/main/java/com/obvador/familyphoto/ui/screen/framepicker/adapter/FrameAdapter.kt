/*
 * Shows frame thumbnails in a RecyclerView, optionally with native ads mixed into the same list.
 * The items list holds both MoreFrame and UnifiedNativeAd objects. getItemViewType tells them
 * apart by runtime type, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * casts the item back and hands it to the holder. In subFrameMode every row is a frame drawn with
 * the sub-frame layout and addAd does nothing, so that list holds only what setFrames put there.
 * Taps on a thumbnail reach the listener set through setOnItemFrameClickListener.
 */
package com.obvador.familyphoto.ui.screen.framepicker.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.obvador.familyphoto.R
import com.obvador.familyphoto.data.remote.response.MoreFrame
import com.obvador.familyphoto.databinding.AdItemBinding
import com.obvador.familyphoto.databinding.FrameItemBinding
import com.obvador.familyphoto.databinding.SubFrameItemBinding
import com.obvador.familyphoto.utils.BindingAdapters

class FrameAdapter(private val subFrameMode: Boolean) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Row type ids returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder; they only need to differ from each other.
     */
    private val adViewType = 1
    private val frameViewType = 2
    /**
     * A mixed list of MoreFrame and UnifiedNativeAd entries. Only this class can reassign it and
     * the shown code never does, so it stays the one ArrayList that setFrames and addAd change in
     * place.
     */
    var items: MutableList<Any>? = ArrayList()
        private set
    /**
     * Passed into each row's click closure at bind time, so a listener set later only reaches rows
     * bound after that.
     */
    private var itemClickListener: OnItemFrameClickListener? = null

    interface OnItemFrameClickListener {
        fun onFrameClick(frameModel: MoreFrame)
    }

    /**
     * One holder serves both frame layouts. bind checks the binding's concrete class, and any
     * binding that is not a SubFrameItemBinding must be a FrameItemBinding or the cast throws.
     */
    inner class FrameViewHolder(private val binding: ViewDataBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(iframe: MoreFrame, clickListener: OnItemFrameClickListener?) {
            if (binding is SubFrameItemBinding) {
                BindingAdapters.bindImage(
                    binding.ivFrame,
                    iframe.imageThumbnail,
                    isCenterCrop = true,
                    width = 200,
                    height = 300,
                )
                // A plain click: the 1 s guard is FramePickerActivity.onFrameSelected's, which reads
                // the same BindingAdapters.lastClickTime a guarded click here would set, and so
                // would drop the tap.
                binding.ivFrame.setOnClickListener {
                    // NO_POSITION means the row was removed or is no longer bound to an item, so
                    // the tap is dropped; the listener may also still be unset.
                    if (absoluteAdapterPosition != RecyclerView.NO_POSITION && clickListener != null) {
                        clickListener.onFrameClick(iframe)
                    }
                }
            } else {
                val frameBinding = binding as FrameItemBinding
                BindingAdapters.bindImage(
                    frameBinding.ivFrame,
                    iframe.imageThumbnail,
                    isCenterCrop = true,
                    width = 200,
                    height = 300,
                )
                frameBinding.ivFrame.setOnClickListener {
                    if (absoluteAdapterPosition != RecyclerView.NO_POSITION && clickListener != null) {
                        clickListener.onFrameClick(iframe)
                    }
                }
            }
        }
    }

    inner class AdViewHolder(private val binding: AdItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        val adView: UnifiedNativeAdView = binding.adView

        /**
         * Registers the layout's asset views with the ad view so that setNativeAd in bindAdView
         * knows them; this runs once per holder, not once per bind.
         */
        init {
            adView.headlineView = adView.findViewById(R.id.ad_headline)
            adView.bodyView = adView.findViewById(R.id.ad_body)
            adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
            adView.iconView = adView.findViewById(R.id.ad_app_icon)

        }

        /**
         * Fills the texts through the binding. onBindViewHolder then calls bindAdView, which
         * writes headline, call to action and icon again through the registered views and attaches
         * the ad.
         */
        fun bindAd(nativeAd: UnifiedNativeAd) {
            binding.adHeadline.text = nativeAd.headline
            binding.adBody.text = nativeAd.body
            binding.adCallToAction.text = nativeAd.callToAction
            binding.adAdvertiser.text = nativeAd.advertiser
            val icon = nativeAd.icon
            // INVISIBLE rather than GONE, so the missing icon still keeps its space in the row.
            if (icon == null) {
                binding.adAppIcon.setVisibility(View.INVISIBLE)
            } else {
                binding.adAppIcon.setImageDrawable(icon.drawable)
                binding.adAppIcon.setVisibility(View.VISIBLE)
            }
            binding.executePendingBindings()
        }
    }

    /**
     * Nothing happens in subFrameMode or for a null ad. Each call inserts one more ad at
     * getAdInsertIndex and redraws the whole list. With 6 frames the first ad lands at index 3; a
     * second call puts a new ad at 3 and pushes the first one to 4.
     */
    fun addAd(unifiedNativeAd: UnifiedNativeAd?) {
        if (!this.subFrameMode && unifiedNativeAd != null) {
            val insertIndex = getAdInsertIndex(items)
            items?.add(insertIndex, unifiedNativeAd)
            refreshAds(true)
            notifyDataSetChanged()
        }
    }

    // Ads go to position 3, or to the end of shorter lists.
    fun getAdInsertIndex(data: List<Any?>?): Int {
        var listSize = 0
        // Worked values: a null or empty list gives 0, 2 items give 2, and 3 or 10 items give 3.
        listSize = if ((data?.size ?: 0) >= 3) {
            3
        } else {
            data?.size ?: 0
        }
        return listSize
    }

    /**
     * Returns false when items is null; a position outside the list throws
     * IndexOutOfBoundsException.
     */
    fun isMoreFrame(position: Int): Boolean {
        return items?.get(position) is MoreFrame
    }

    fun refreshAds(isDestroy: Boolean) {
    }

    private fun bindAdView(ad: UnifiedNativeAd, view: UnifiedNativeAdView) {
        // These casts require the layout's headline view to be a TextView and its call-to-action
        // view a Button, otherwise they throw ClassCastException.
        view.headlineView.apply {
            (this as TextView).text = ad.headline
        }

        view.callToActionView.apply {
            (this as Button).text = ad.callToAction
        }
        val icon = ad.icon
        if (icon == null) {
            view.iconView.visibility = View.INVISIBLE
        } else {
            (view.iconView as ImageView).setImageDrawable(
                icon.drawable
            )
            view.iconView.visibility = View.VISIBLE
        }
        // Hands the ad to the view for the ads library's impression and click handling, after the
        // asset views already hold their content.
        view.setNativeAd(ad)
    }

    /**
     * Replaces the whole list, including any ads addAd inserted, so an ad has to be added again
     * after new frames arrive.
     */
    fun setFrames(dataList: List<MoreFrame>) {
        items?.clear()
        items?.addAll(dataList)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items?.size ?: 0

    override fun getItemViewType(position: Int): Int {
        // In subFrameMode every row is reported as a frame without looking at the item.
        return if (subFrameMode) {
            frameViewType
        } else {
            if (items?.get(position) is MoreFrame) {
                frameViewType
            } else {
                adViewType
            }
        }
    }

    fun setOnItemFrameClickListener(onItemFrameClick: OnItemFrameClickListener) {
        itemClickListener = onItemFrameClick
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The casts hold because the holder was created for the view type this same position
        // reports.
        if (getItemViewType(position) == frameViewType) {

            val binding = holder as FrameViewHolder
            val frameModel = items!![position] as MoreFrame
            binding.bind(frameModel, itemClickListener)
        } else if (getItemViewType(position) == adViewType) {
            val ad = items!![position] as UnifiedNativeAd
            val adHolder = holder as AdViewHolder
            adHolder.bindAd(ad)
            bindAdView(ad, adHolder.adView)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // In subFrameMode viewType is ignored and every row uses item_sub_iframe with a
        // SubFrameItemBinding.
        return if (subFrameMode) {
            val subItemView = DataBindingUtil.inflate<SubFrameItemBinding>(
                LayoutInflater.from(parent.context),
                R.layout.item_sub_iframe,
                parent, false
            )
            FrameViewHolder(subItemView)
        } else {
            if (viewType == frameViewType) {
                FrameViewHolder(
                    DataBindingUtil.inflate<FrameItemBinding>(
                        LayoutInflater.from(parent.context),
                        R.layout.item_iframe,
                        parent,
                        false
                    )
                )
            } else if (viewType == adViewType) {
                AdViewHolder(
                    DataBindingUtil.inflate<AdItemBinding>(
                        LayoutInflater.from(parent.context),
                        R.layout.item_ads,
                        parent,
                        false
                    )
                )
            } else {
                // An unknown view type falls back to the normal frame layout.
                FrameViewHolder(
                    DataBindingUtil.inflate<FrameItemBinding>(
                        LayoutInflater.from(parent.context),
                        R.layout.item_iframe,
                        parent,
                        false
                    )
                )
            }
        }
    }

}
