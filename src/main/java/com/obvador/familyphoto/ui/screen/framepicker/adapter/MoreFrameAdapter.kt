/*
 * Lists downloadable frames in a RecyclerView, with a native ad placed at index 3, or at the end
 * of a shorter list. setData supplies the frames together with the currently selected frames and
 * the already downloaded ones, and each frame row is dimmed and marked from those two lists when
 * it is bound. The items list mixes MoreFrame and UnifiedNativeAd entries, and getItemViewType,
 * onCreateViewHolder and onBindViewHolder dispatch on each entry's runtime type. Taps go to the
 * listener given to the constructor, but only for frames not yet downloaded.
 */
package com.obvador.familyphoto.ui.screen.framepicker.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.obvador.familyphoto.R
import com.obvador.familyphoto.data.model.Frame
import com.obvador.familyphoto.data.remote.response.MoreFrame
import com.obvador.familyphoto.databinding.AdItemBinding
import com.obvador.familyphoto.databinding.MoreFrameItemBinding
import com.obvador.familyphoto.utils.BindingAdapters

class MoreFrameAdapter(
    private val itemClickListener: OnMoreFrameClickListener,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Stays null until setData runs, so before that getItemCount is 0 and addAd does nothing.
     */
    var items: MutableList<Any>? = null
        private set
    /**
     * Both lists are read only when rows are bound. setData replaces them and notifies the view,
     * so updated lists have to come in through setData.
     */
    private var selectedMoreFrames: List<MoreFrame>? = null
    private var downloadedFrames: ArrayList<Frame>? = null
    private val adViewType = 1
    private var frameViewType = 0

    interface OnMoreFrameClickListener {
        fun onMoreFrameSelected(moreFrame: MoreFrame)
    }

    // Ads go to position 3, or to the end of shorter lists.
    fun getAdInsertIndex(data: List<Any?>?): Int {
        // Worked values: a null or empty list gives 0, 2 items give 2, and 3 or more items give 3.
        var listSize = 0
        listSize = if ((data?.size ?: 0) >= 3) {
            3
        } else {
            data?.size ?: 0
        }
        return listSize
    }

    inner class MoreFrameViewHolder(private val binding: MoreFrameItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(moreFrame: MoreFrame) {
            binding.setPosition(absoluteAdapterPosition)
            // A frame counts as selected when its thumbnail address equals a selected frame's
            // thumbnail. Selected rows get half alpha and the check mark.
            if (selectedMoreFrames?.map { it.imageThumbnail } != null &&
                selectedMoreFrames?.map { it.imageThumbnail }!!.contains(moreFrame.imageThumbnail.orEmpty())
            ) {
                binding.ivThumbnail.alpha = 0.5f
                binding.ivSelected.visibility = View.VISIBLE
            } else {
                binding.ivThumbnail.alpha = 1.0f
                binding.ivSelected.visibility = View.GONE
            }

            // A frame counts as downloaded when a stored frame's identify equals its imageUrl.
            // This check runs after the selection check, so its alpha is the one that stays: a
            // frame that is selected but not downloaded ends at full alpha while its check mark is
            // still shown.
            val isDownloaded =
                downloadedFrames?.any { it.identify.equals(moreFrame.imageUrl) } ?: false

            if (isDownloaded) {
                // Marks the model object itself. The shown code never sets it back to 0, so this
                // object stays untappable even if it later drops out of the downloaded list.
                moreFrame.isDownload = 1
                binding.ivDownloaded.visibility = View.VISIBLE
                binding.ivThumbnail.alpha = 0.5f
            } else {
                binding.ivDownloaded.visibility = View.GONE
                binding.ivThumbnail.alpha = 1.0f
            }

            binding.setMoreFrame(moreFrame)
            // The thumbnail, which the layout showed through its moreFrame variable (the build runs no
            // binding expressions).
            BindingAdapters.bindImage(binding.ivThumbnail, moreFrame.imageThumbnail, isCenterCrop = true)
            // Only frames whose isDownload is 0 forward the tap, so downloaded frames ignore it.
            binding.root.setOnClickListener {
                if (moreFrame.isDownload == 0)
                    itemClickListener.onMoreFrameSelected(moreFrame)
            }
            // Applies pending binding changes now rather than on the next frame, so a recycled row
            // does not keep showing its old frame for a moment.
            binding.executePendingBindings()
        }
    }

    inner class AdViewHolder(private val binding: AdItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        val adView: UnifiedNativeAdView = binding.adView

        init {
            adView.headlineView = adView.findViewById(R.id.ad_headline)
            adView.bodyView = adView.findViewById(R.id.ad_body)
            adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
            adView.iconView = adView.findViewById(R.id.ad_app_icon)

        }

        fun bindAd(nativeAd: UnifiedNativeAd) {
            setAdBindingActive(true)
            binding.adHeadline.text = nativeAd.headline
            binding.adBody.text = nativeAd.body
            binding.adCallToAction.text = nativeAd.callToAction
            binding.adAdvertiser.text = nativeAd.advertiser
            val icon = nativeAd.icon
            if (icon == null) {
                binding.adAppIcon.setVisibility(View.INVISIBLE)
            } else {
                binding.adAppIcon.setImageDrawable(icon.drawable)
                binding.adAppIcon.setVisibility(View.VISIBLE)
            }
            binding.executePendingBindings()
            setAdBindingActive(false)
        }
    }


    fun getFrameViewType(): Int = frameViewType

    fun getAdViewType(): Int = adViewType

    /**
     * Example: with 6 frames the insert index is 3 and items[3] is a frame, so the ad goes in at 3
     * and the list grows to 7. A second call finds an ad at 3 and adds nothing. The list is
     * redrawn either way, and an empty list takes the ad at index 0.
     */
    fun addAd(unifiedNativeAd: UnifiedNativeAd) {
        items?.let {
            if (it.getOrNull(getAdInsertIndex(items)) !is UnifiedNativeAd) {
                clearAdAt(getAdInsertIndex(items))
                it.add(getAdInsertIndex(items), unifiedNativeAd)
            }
            notifyDataSetChanged()
        }
    }

    fun isMoreFrame(position: Int): Boolean {
        return items?.get(position) is MoreFrame
    }

    fun clearAdAt(index: Int) {
    }

    fun setData(
        data: List<MoreFrame>,
        mMoreFramesSelected: List<MoreFrame>,
        listFrameDownloaded: ArrayList<Frame>
    ) {
        selectedMoreFrames = mMoreFramesSelected
        downloadedFrames = listFrameDownloaded
        // Keep an already loaded ad at position 3, or at the end of a shorter new list.
        if (items?.getOrNull(3) is UnifiedNativeAd) {
            items?.get(3).let {
                val mAd = it as UnifiedNativeAd
                items = data.toMutableList()
                (items as MutableList<Any?>).add(getAdInsertIndex(items), mAd)
            }
        } else {
            items = data.toMutableList()
        }
        notifyDataSetChanged()
    }

    fun setAdBindingActive(active: Boolean) {
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        // Any entry that is neither a MoreFrame nor an ad is treated as a frame row.
        return when (items?.get(position)) {
            is MoreFrame -> frameViewType
            is UnifiedNativeAd -> adViewType
            else -> frameViewType
        }
    }

    /**
     * The casts require the headline view to be a TextView and the call-to-action view a Button.
     * setNativeAd comes last, after the asset views hold their content.
     */
    private fun bindAdView(ad: UnifiedNativeAd, view: UnifiedNativeAdView) {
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
        view.setNativeAd(ad)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The casts hold because the holder was created for the view type this same position
        // reports.
        if (getItemViewType(position) == frameViewType) {

            val binding = holder as MoreFrameViewHolder
            val moreFrameModel = items?.get(position) as MoreFrame
            binding.bind(moreFrameModel)
        } else if (getItemViewType(position) == adViewType) {
            val ad = items?.get(position) as UnifiedNativeAd
            val adHolder = holder as AdViewHolder
            adHolder.bindAd(ad)
            bindAdView(ad, adHolder.adView)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            frameViewType -> {
                val binding = DataBindingUtil.inflate<MoreFrameItemBinding>(
                    LayoutInflater.from(parent.context),
                    R.layout.item_more_frame,
                    parent,
                    false
                )
                MoreFrameViewHolder(binding)
            }
            adViewType -> {
                val binding = DataBindingUtil.inflate<AdItemBinding>(
                    LayoutInflater.from(parent.context),
                    R.layout.item_ads,
                    parent,
                    false
                )
                AdViewHolder(binding)
            }
            else -> {
                val binding = DataBindingUtil.inflate<MoreFrameItemBinding>(
                    LayoutInflater.from(parent.context),
                    R.layout.item_more_frame,
                    parent,
                    false
                )
                MoreFrameViewHolder(binding)
            }
        }
    }
}
