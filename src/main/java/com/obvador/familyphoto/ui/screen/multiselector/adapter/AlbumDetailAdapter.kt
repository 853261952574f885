/*
 * Shows an album's photos in a grid with a single view type, marking each photo that appears in
 * selectedPaths with a count label. Each tap plays a click animation and is then routed to
 * PhotoActionListener. An empty path or a zero-length file (File.length also returns 0 for a
 * missing file) leads to onSelectionChanged(false). A file that ImageFileFilter rejects leads to
 * onSelectionChanged(true), and any other path goes to onPhotoPreview.
 */
package com.obvador.familyphoto.ui.screen.multiselector.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.obvador.familyphoto.R
import com.obvador.familyphoto.ViewIds
import com.obvador.familyphoto.databinding.ItemAlbumDetailBinding
import com.obvador.familyphoto.utils.BindingAdapters
import com.obvador.familyphoto.utils.ImageFileFilter
import java.io.File

class AlbumDetailAdapter(
    val context: Context?, val mListUrl: List<String>, val selectedPaths: List<String?>?, val albumDetail: PhotoActionListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Photo View Holder
    inner class PhotoViewHolder(private val binding: ItemAlbumDetailBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(url: String) {
            // Counts how often this url occurs in selectedPaths: with selectedPaths ["a", "b",
            // "a"] and url "a", the label reads 2. A null selectedPaths makes matchingPaths null,
            // which takes the unselected branch below.
            val matchingPaths = selectedPaths?.filter { it == url }
            if (!matchingPaths.isNullOrEmpty()) {
                if (context != null) {
                    Glide.with(context).load(mListUrl[adapterPosition])
                        .apply(
                            RequestOptions().placeholder(R.drawable.placeholder))
                        .into(binding.imageView)
                    binding.layoutSelected.visibility = View.VISIBLE
                }

                // prepare view show
                binding.layoutSelected.visibility = View.VISIBLE
                val number =
                    binding.layoutSelected.findViewById<TextView>(ViewIds.number_item)
                // The count label is looked up inside the marker layout by ViewIds.number_item.
                number.text = matchingPaths.size.toString()

                // Both branches install the same click routing; they differ only in whether the
                // marker and its count are shown.
                BindingAdapters.bindSingleClick(binding.imageView) {
                    // adapterPosition is NO_POSITION once the item has been removed or the data
                    // set invalidated, so a late tap on such a holder is ignored.
                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        binding.imageView.startAnimation(
                            AnimationUtils.loadAnimation(
                                context,
                                R.anim.click_img_animation
                            )
                        )
                        // The empty and zero-length test runs before the image-type test, so an
                        // empty or missing file never reaches ImageFileFilter.
                        if (TextUtils.isEmpty(url) || File(url).length() == 0L){
                            albumDetail.onSelectionChanged(false)
                        } else if (!ImageFileFilter.isImageFile(url)) {
                            albumDetail.onSelectionChanged(true)
                        } else {
                            // The preview path is read from mListUrl at the adapter position
                            // current at tap time, not taken from the url captured at bind time.
                            albumDetail.onPhotoPreview(mListUrl[adapterPosition])
                        }
                    }
                }
            } else {
                if (context != null) {
                    Glide.with(context).load(mListUrl[adapterPosition])
                        .apply(
                            RequestOptions().placeholder(R.drawable.placeholder)
                        )
                        .into(binding.imageView)
                }
                // INVISIBLE rather than GONE keeps the marker's space in the cell layout.
                binding.layoutSelected.visibility = View.INVISIBLE

                BindingAdapters.bindSingleClick(binding.imageView) {
                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        binding.imageView.startAnimation(
                            AnimationUtils.loadAnimation(
                                context,
                                R.anim.click_img_animation
                            )
                        )

                        if (TextUtils.isEmpty(url) || File(url).length() == 0L){
                            albumDetail.onSelectionChanged(false)
                        } else if (!ImageFileFilter.isImageFile(url)) {
                            albumDetail.onSelectionChanged(true)
                        } else {
                            albumDetail.onPhotoPreview(mListUrl[adapterPosition])
                        }
                    }
                }
            }
            // Applies pending data-binding changes immediately, so a recycled cell shows its new
            // state without waiting for the next frame.
            binding.executePendingBindings()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoViewHolder {
        val binding: ItemAlbumDetailBinding = DataBindingUtil.inflate(
            LayoutInflater.from(parent.context), R.layout.item_album_detail,
            parent, false
        )
        return PhotoViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as PhotoViewHolder).bind(mListUrl[position])
    }

    override fun getItemCount(): Int {
        return mListUrl.size
    }

    /**
     * Receives the outcome of every tap on a photo; the checks in bind decide which of the two
     * calls each path leads to.
     */
    interface PhotoActionListener {
        fun onSelectionChanged(isShowToast: Boolean)

        fun onPhotoPreview(path: String)
    }
}
