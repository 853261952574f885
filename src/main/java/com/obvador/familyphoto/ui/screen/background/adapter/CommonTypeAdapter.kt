/*
 * Shows one kind of background choice, gradient images, texture images or plain colours, as
 * labelled thumbnails, with rendering and click behaviour chosen by the single commonType given at
 * construction. Each bind casts the shared items list to that kind's element type and loads a
 * Glide preview into the same CommonItemBinding views. Taps hand the item, as a
 * BackgroundResource, to the CommonTypeListener: gradients through onItemSelected, textures and
 * colours through onItemClicked. Only the texture branch tracks and draws a selection, using
 * selectedPosition together with selectedItem.
 */
package com.obvador.familyphoto.ui.screen.background.adapter

import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.obvador.familyphoto.R
import com.obvador.familyphoto.data.model.`object`.model.CommonType
import com.obvador.familyphoto.databinding.CommonItemBinding
import com.obvador.familyphoto.interfaces.listener.CommonTypeListener
import com.library.photo.frame.collage.model.BackgroundResource
import com.library.photo.frame.collage.model.EmptyImageSource
import com.library.photo.frame.collage.model.ImageSourceItem

/**
 * items is untyped and bind casts it by commonType: GRADIENT and TEXTURE to ImageSourceItem,
 * COLOR to EmptyImageSource. Other types draw nothing. Null items gives a count of 0.
 */
open class CommonTypeAdapter(
    val items: List<*>?, val activity: FragmentActivity?, val commonType: CommonType,
    val listener: CommonTypeListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * NO_POSITION is -1, which no bound row has, so nothing is drawn selected until a tap; because
     * the texture check tests the index first, selectedItem is only cast once a tap has set both.
     */
    var selectedPosition: Int = RecyclerView.NO_POSITION
    var selectedItem: BackgroundResource? =null

    override fun getItemCount() = items?.size ?: 0

    /**
     * Returns null when items is null; an index outside the list throws.
     */
    fun getItem(position: Int): Any? {
        return items?.get(position)
    }

    inner class CommonTypeViewHolder(private val binding: CommonItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind() {
            if (activity != null) {
                when (commonType) {
                    CommonType.GRADIENT -> {
                        val gradients = items as MutableList<ImageSourceItem>
                        Glide.with(activity).load(gradients[absoluteAdapterPosition].getUrl())
                            .into(binding.imgCommonItem)
                        // Labels are one-based, so position 0 shows G1.
                        binding.tvCommonItem.text = "G".plus("${absoluteAdapterPosition + 1}")
                        binding.imgCommonItem.setOnClickListener {
                            // Gradients record the index but never redraw rows or read it while
                            // binding, so no highlight follows this tap.
                            selectedPosition = absoluteAdapterPosition
                            listener?.onItemSelected(getItem(absoluteAdapterPosition) as BackgroundResource)
                        }
                    }
                    CommonType.TEXTURE -> {
                        val textures = items as MutableList<ImageSourceItem>
                        // Texture previews are requested as a bitmap sized 40 by 60 pixels, fitted
                        // to the centre.
                        Glide.with(activity)
                            .asBitmap()
                            .apply(RequestOptions().fitCenter().override(40, 60))
                            .load(textures[absoluteAdapterPosition].getUrl())
                            .into(binding.imgCommonItem)
                        binding.tvCommonItem.text = "T".plus("${absoluteAdapterPosition + 1}")
                        //layout select
                        val layoutRes = if (selectedPosition == absoluteAdapterPosition
                            && (selectedItem as ImageSourceItem).getId() == textures[absoluteAdapterPosition].getId()
                        ) R.drawable.bg_button_red else R.drawable.bg_button_tranparent
                        // A row counts as selected only when both the index and the texture id
                        // match the stored item, so a list that shifted under the stored index
                        // does not highlight a different texture; the right side of && runs only
                        // on an index match, which is why a tap sets selectedItem before
                        // selectedPosition.
                        ImageDrawables.setDrawable(
                            binding.imgCommonItem, activity.getDrawable(
                                layoutRes
                            )
                        )

                        binding.imgCommonItem.setOnClickListener {
                            binding.imgCommonItem.startAnimation(
                                AnimationUtils.loadAnimation(
                                    activity,
                                    R.anim.click_img_animation
                                )
                            )
                            selectedItem = getItem(absoluteAdapterPosition) as BackgroundResource

                            // The previously selected row is redrawn before the index moves and
                            // the tapped row after, so the red background passes from one to the
                            // other; on the first tap the old index is still NO_POSITION.
                            notifyItemChanged(selectedPosition)
                            selectedPosition = absoluteAdapterPosition
                            notifyItemChanged(absoluteAdapterPosition)

                            listener?.onItemClicked(getItem(absoluteAdapterPosition) as BackgroundResource)
                        }
                    }
                    CommonType.COLOR -> {
                        val colors = items as MutableList<EmptyImageSource>
                        val prevColorDrawable =
                            ColorDrawable(colors[absoluteAdapterPosition].getColor())
                        prevColorDrawable.setBounds(0, 0, binding.imgCommonItem.width, binding.imgCommonItem.height)
                        Glide.with(activity).load(prevColorDrawable)
                            .into(binding.imgCommonItem)
                        // Colour labels add a space, so position 2 reads Color 3.
                        binding.tvCommonItem.text = "Color".plus(" ${absoluteAdapterPosition + 1}")
                        binding.imgCommonItem.setOnClickListener {
                            listener?.onItemClicked(
                                getItem(
                                    absoluteAdapterPosition
                                ) as BackgroundResource
                            )
                        }
                    }
                    else -> {}
                }

            }

            binding.executePendingBindings()
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = DataBindingUtil.inflate<ViewDataBinding>(
            LayoutInflater.from(parent.context),
            R.layout.item_common_type, parent, false
        ) as CommonItemBinding

        return CommonTypeViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CommonTypeViewHolder) {
            holder.bind()
        }
    }
}
