/*
 * Builds the pages of the frame picker from a list of titles: position 0 is a favorites page and
 * every other position is an online page. Each page gets the same FrameSelectListener, so a pick
 * in any tab reaches one host. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page
 * is resumed. instantiateItem records each page's fragment in an array sized to the titles.
 */
package com.obvador.familyphoto.ui.screen.framepicker

import android.content.Context
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.obvador.familyphoto.ui.screen.framepicker.favorite.FavoriteFrameFragment
import com.obvador.familyphoto.ui.screen.framepicker.listener.FrameSelectListener
import com.obvador.familyphoto.ui.screen.framepicker.listener.OnlineFrameFragment

class FramePagerAdapter(
    context: Context,
    fm: FragmentManager,
    private val titles: List<String>,
    val callback: FrameSelectListener
) : FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * One slot per title, filled in instantiateItem. The manager may hand back a fragment restored
     * from saved state instead of one from getItem.
     */
    private val fragments = arrayOfNulls<Fragment>(titles.size)

    override fun getCount(): Int {
        return titles.size
    }

    /**
     * Called only when the page has no fragment yet. The page count equals titles.size, so the
     * else branch is reached only with more than two titles.
     */
    override fun getItem(position: Int): Fragment {
        val fragment = when(position) {
            0 -> {
                FavoriteFrameFragment().apply { this.setPickerCallback(callback) }
            }
            1-> {
                OnlineFrameFragment().apply { this.setCallback(this@FramePagerAdapter.callback) }
            }
            else -> {
                OnlineFrameFragment().apply { this.setCallback(this@FramePagerAdapter.callback) }
            }
        }

        return fragment
    }

    override fun getPageTitle(position: Int): CharSequence {
        return titles[position]
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position) as Fragment
        fragments[position] = fragment
        return fragment
    }
}
