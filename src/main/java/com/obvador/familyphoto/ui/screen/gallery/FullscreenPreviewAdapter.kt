/*
 * Supplies a ViewPager with one full-screen page for each image path. Each page is inflated from a
 * data-binding layout and has its image loaded through BindingAdapters.bindImage. The page is
 * added to the pager's container, and its root view is returned as the page key. The same view is
 * removed again when the pager discards the page.
 */
package com.obvador.familyphoto.ui.screen.gallery

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.databinding.DataBindingUtil
import androidx.viewpager.widget.PagerAdapter
import com.obvador.familyphoto.R
import com.obvador.familyphoto.databinding.ImageFullscreenPreviewBinding
import com.obvador.familyphoto.utils.BindingAdapters

class FullscreenPreviewAdapter(private val mContext: Context, private val mListPath: List<String>) :
    PagerAdapter() {
    /**
     * Returning POSITION_NONE makes the pager drop and re-create every page on
     * notifyDataSetChanged instead of keeping the existing views.
     */
    override fun getItemPosition(obj: Any): Int {
        return POSITION_NONE
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val binding: ImageFullscreenPreviewBinding = DataBindingUtil.inflate(
            inflater, R.layout.image_fullscreen_preview, container, false
        )
        val imageView = binding.imagePreview
        BindingAdapters.bindImage(imageView, mListPath[position])
        container.addView(binding.root)
        return binding.root
    }

    override fun getCount(): Int {
        return mListPath.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The cast requires the root of image_fullscreen_preview to be a RelativeLayout; any other
        // root type would throw here.
        container.removeView(`object` as RelativeLayout)
    }


}
