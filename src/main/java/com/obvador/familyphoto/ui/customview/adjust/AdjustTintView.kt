/*
 * Hosts a tint-adjust panel: it inflates a layout holding tabs, a pager and a done button, fills
 * the pager with pages built from a list of ints, and on done removes any tint fragments before
 * notifying a callback. Both lateinit properties are read when the pager is set up, so
 * bottomCallback must be assigned before bindAdjustTint, which stores the list and then builds the
 * pager.
 */
package com.obvador.familyphoto.ui.customview.adjust

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.tabs.TabLayout
import com.obvador.familyphoto.R
import com.obvador.familyphoto.ViewIds
import com.obvador.familyphoto.base.BaseActivity
import com.obvador.familyphoto.base.BaseStatefulActivity
import com.obvador.familyphoto.ui.customview.adjust.listener.BottomCallback
import com.obvador.familyphoto.ui.customview.newcustom.fragment.CustomViewPager
import com.obvador.familyphoto.ui.customview.newcustom.fragment.adjust.AdjustTintFragment
import com.obvador.familyphoto.ui.customview.newcustom.fragment.adjust.AdjustTintPagerAdapter

class AdjustTintView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Must be set before bindAdjustTint is called, or reading it during pager setup throws
     * UninitializedPropertyAccessException.
     */
    lateinit var bottomCallback: BottomCallback
    lateinit var listAdjustTint: List<Int>

    /**
     * Inflated with attachToRoot false, so it is not attached here; the init block adds it as a
     * full-size child.
     */
    private val controlsContainer: ViewGroup by lazy {
        LayoutInflater.from(context)
            .inflate(R.layout.custom_tab_adjust_tint, this, false) as ViewGroup
    }
    private val saveButton: ImageView by lazy { controlsContainer.findViewById<ImageView>(R.id.iv_done) }

    /**
     * Touching controlsContainer here makes the lazy inflation happen during construction rather
     * than on first use.
     */
    init {
        addView(controlsContainer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    private fun setupNestedViewPager(activity: BaseActivity<*, *>) {

        val pagerAdapter = AdjustTintPagerAdapter(
            listAdjustTint, bottomCallback, context, activity.supportFragmentManager
        )
        // These lookups search this view's children, which is how they reach the views inside the
        // added controlsContainer.
        findViewById<CustomViewPager>(ViewIds.viewpager).adapter = pagerAdapter
        findViewById<CustomViewPager>(ViewIds.viewpager).setPagingEnabled(false)
        // TabLayout builds its tabs from the adapter's pages and follows the pager's selection.
        findViewById<TabLayout>(ViewIds.tabs).setupWithViewPager(findViewById<CustomViewPager>(ViewIds.viewpager))
        // Stops this pager's own state from being saved or restored along with its parent's.
        findViewById<CustomViewPager>(ViewIds.viewpager).setSaveFromParentEnabled(false)
        // The done button does nothing until bindAdjustTint has run.
        saveButton.setOnClickListener { view -> onSaveClicked(view) }
    }

    // Removes the open adjust tint fragments before notifying the callback
    private fun onSaveClicked(view: View?) {

        // Assumes the view's context is a BaseStatefulActivity. Any other context throws
        // ClassCastException.
        val fm: FragmentManager = (context as BaseStatefulActivity<*, *>).supportFragmentManager
        val tintFragments: MutableList<Fragment> = ArrayList()
        fm.fragments.filterIsInstanceTo(tintFragments, AdjustTintFragment::class.java)
        for (fragment: Fragment in tintFragments) {
            // Each fragment gets its own transaction; commitAllowingStateLoss does not throw after
            // state is saved, and these commits run later, so the fragments may still be attached
            // when the callback fires.
            fm.beginTransaction().remove(fragment).commitAllowingStateLoss()
        }
        bottomCallback.onDoneClicked()
    }

    /**
     * Each call replaces the stored list and builds a new adapter; the passed context, not the
     * view's, must be a BaseActivity.
     */
    fun bindAdjustTint(mAdjustTint: List<Int>, context: Context) {
        listAdjustTint = mAdjustTint
        setupNestedViewPager((context as BaseActivity<*, *>))
    }
}
