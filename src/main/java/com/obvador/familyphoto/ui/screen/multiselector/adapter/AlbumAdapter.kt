/*
 * Shows albums in a RecyclerView whose first row is a camera tile, with the other rows read from
 * the same list by position. Selection lives in each AlbumItem's isSelected flag. A tapped album
 * row posts an AlbumItem carrying the album's id and name on the default EventBus, clears every
 * flag, sets its own and rebinds all rows. selectCameraAlbum can preselect the entry at index 1,
 * and the camera tile only reports taps through OnAlbumClickListener.
 */
package com.obvador.familyphoto.ui.screen.multiselector.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.obvador.familyphoto.R
import com.obvador.familyphoto.data.model.AlbumItem
import com.obvador.familyphoto.databinding.ItemAlbumBinding
import com.obvador.familyphoto.databinding.ItemAlbumDetailCameraBinding
import com.obvador.familyphoto.utils.BindingAdapters
import com.obvador.familyphoto.utils.GalleryAlbumLoader
import com.obvador.familyphoto.utils.ViewUtils
import unnamed.setGone
import unnamed.setVisible
import org.greenrobot.eventbus.EventBus
import java.io.File

class AlbumAdapter(val context: Context?, val mAlbumList: List<AlbumItem>, val detailClick: OnAlbumClickListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

	/**
	 * Preselects the entry at index 1 when it is named "Camera" and the parent directory of its
	 * image file equals GalleryAlbumLoader.cameraDirPath; that entry also has its count raised by
	 * one. This method calls no notify method, so rows already bound keep their old marker until
	 * they are rebound.
	 */
	fun selectCameraAlbum(): Boolean {
		var selected = false
        for ((index, album) in mAlbumList.withIndex()) {
			if (index == 1 && ViewUtils.isEqual(album.albumName, "Camera")) {
				if (!ViewUtils.isBlank(album.imgUrl)) {
					val parentPath: String = File(album.imgUrl).parent
                    if (ViewUtils.isEqual(parentPath, GalleryAlbumLoader.cameraDirPath)) {
						album.isSelected = true
						album.count ++
						selected = true
					}
				}
			}
		}

		// Other flags are cleared only on a match, so a failed check leaves any existing selection
		// as it was.
		if (selected) {
            for ((index, album) in mAlbumList.withIndex()) {
				if (index != 1) {
					album.isSelected = false;
				}
			}
		}
		return selected
	}

    // album view holder
    inner class AlbumViewHolder(private val binding: ItemAlbumBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(album: AlbumItem) {
            if (context != null) {
                BindingAdapters.bindImage(binding.ivAlbum, album.imgUrl)
            }
            binding.tvAlbumName.text = album.albumName
            binding.tvAlbumCount.text = String.format("(%d)", album.count)

			// The rebind through notifyDataSetChanged is what hides the marker on the previously
			// selected row, since clearSelection only changes the flags.
			binding.root.setOnClickListener { v ->
				EventBus.getDefault().post(AlbumItem(album.albumId, album.albumName))
				clearSelection()
				album.isSelected = true
				notifyDataSetChanged()
			}

			if (album.isSelected) {
				binding.imageSelectedview.setVisible()
			} else {
				binding.imageSelectedview.setGone()
			}
            binding.executePendingBindings()
        }
    }

	// clear selection status
	private fun clearSelection() {
        for (album in mAlbumList) {
			album.isSelected = false
		}
	}

	companion object {}

    // view holder for the camera item at position 0
    inner class CameraViewHolder(private val binding: ItemAlbumDetailCameraBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind() {
            // Without a context no click handler is attached, so the tile does nothing when
            // tapped.
            if (context != null) {
                BindingAdapters.bindSingleClick(binding.imageView){
                    binding.imageView.startAnimation(
                        AnimationUtils.loadAnimation(
                            context,
                            R.anim.click_img_animation
                        )
                    )
                    detailClick.onDetailClick()
                }
            }
            binding.executePendingBindings()
        }
    }

    // create view holder
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // getItemViewType returns 1 only for position 0, so mAlbumList[0] never reaches
        // AlbumViewHolder, while getItemCount still counts it as a row.
        return if (viewType == 1) {
            val binding: ItemAlbumDetailCameraBinding = DataBindingUtil.inflate(
                LayoutInflater.from(parent.context), R.layout.item_album_detail_camera,
                parent, false
            )
            CameraViewHolder(binding)
        } else {
            val binding: ItemAlbumBinding = DataBindingUtil.inflate(
                LayoutInflater.from(parent.context), R.layout.item_album,
                parent, false
            )
            AlbumViewHolder(binding)
        }
    }

    // bind view holder data
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CameraViewHolder) {
            holder.bind()
        } else {
            (holder as AlbumViewHolder).bind(mAlbumList[position])
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) 1 else 2
    }

    override fun getItemCount(): Int {
        return mAlbumList.size
    }


	/**
	 * Implemented by the host to react to taps on the camera tile at position 0.
	 */
	interface OnAlbumClickListener {
		fun onDetailClick()
	}
}
