/*
 * Supplies the pages for a tint ViewPager, with one page for each entry in tintModels. That list
 * holds only HIGHLIGHT, so getCount returns 1. If a page's fragment class matches HIGHLIGHT's, the
 * page is built with AdjustTintFragment.newInstance using the first tint value, and the shared
 * callback is bound to it. Any other class is created through its no-arg constructor. Only the
 * visible page is resumed.
 */
package com.obvador.familyphoto.ui.customview.newcustom.fragment.adjust

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.obvador.familyphoto.ui.customview.adjust.listener.BottomCallback
import com.obvador.familyphoto.data.model.`object`.model.AdjustTab

class AdjustTintPagerAdapter(
  listAdjustTint: List<Int>,
  private val bottomCallback: BottomCallback,
  context: Context?,
  fragmentManager: FragmentManager
) : FragmentStatePagerAdapter(fragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

  private val tintValues = listAdjustTint
  private val tintModels: ArrayList<AdjustTab> = arrayListOf(AdjustTab.HIGHLIGHT)

  private fun createFragment(c: Class<out Fragment>): Fragment {
    return try {
      if (c == AdjustTab.HIGHLIGHT.getFragmentClass()) {
        // Needs listAdjustTint to have at least one element, because index 0 is read.
        AdjustTintFragment.newInstance(tintValues[0], AdjustTab.HIGHLIGHT).apply {
          bindCallback(this@AdjustTintPagerAdapter.bottomCallback)
        }
      } else {
        c.newInstance()
      }
    } catch (e: InstantiationException) {
      // Failures to create the fragment are rethrown as unchecked exceptions that name the class.
      throw RuntimeException("fragment must have public no-arg constructor: " + c.name, e)
    } catch (e: IllegalAccessException) {
      throw RuntimeException("fragment must have public no-arg constructor: " + c.name, e)
    }
  }

  override fun getCount(): Int {
    return tintModels.size
  }

  override fun getItem(position: Int): Fragment {
    return createFragment(tintModels[position].getFragmentClass())
  }

  override fun getPageTitle(position: Int): CharSequence {
    // Every page has an empty title.
    return ""
  }
}
