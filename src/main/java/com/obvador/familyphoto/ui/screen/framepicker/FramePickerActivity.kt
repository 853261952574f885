/*
 * Hosts the toolbar, tabs and ViewPager for picking a frame, with a favorites tab and an online
 * tab. The activity is the FrameSelectListener given to each page, so a pick in either tab arrives
 * at onFrameSelected. That method bundles the frame and opens PlayFrameActivity, at once for
 * online frames and after the interstitial step for favorites. Taps are debounced through the
 * timestamp in BindingAdapters.lastClickTime. A nonzero CATEGORY_ID extra opens the online tab
 * first.
 */
package com.obvador.familyphoto.ui.screen.framepicker

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.MenuItem
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.obvador.familyphoto.R
import com.obvador.familyphoto.base.BaseActivity
import com.obvador.familyphoto.dialog.DialogHost
import com.obvador.familyphoto.data.remote.response.MoreFrame
import com.obvador.familyphoto.databinding.ActivityFramePickerBinding
import com.obvador.familyphoto.ui.screen.frame.PlayFrameActivity
import com.obvador.familyphoto.ui.screen.framepicker.listener.FrameSelectListener
import com.obvador.familyphoto.ui.screen.framepicker.listener.FrameSelection
import com.obvador.familyphoto.utils.BindingAdapters
import com.obvador.familyphoto.utils.ViewUtils
import kotlinx.android.synthetic.main.activity_frame_picker.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class FramePickerActivity : BaseActivity<ActivityFramePickerBinding, FramePickerViewModel>(), FrameSelectListener {

    /**
     * Resolved through Koin and returned by getViewModel.
     */
    private val pickerViewModel : FramePickerViewModel by viewModel()

    private var pagerAdapter: FramePagerAdapter? = null
    /**
     * Must be filled before the adapter is built, because the adapter sizes its pages from this
     * list.
     */
    private val titles = ArrayList<String>()

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }

        if (supportActionBar != null) {
            supportActionBar!!.setHomeButtonEnabled(true)
        }
        // Apply the regular typeface to the toolbar's title view
        for (i in 0 until toolbar.childCount) {
            // Stops at the first TextView whose text equals the toolbar title. The casts expect
            // both to be Strings.
            val child = toolbar.getChildAt(i)
            if (child is TextView) {
                if (ViewUtils.isEqual(child.text as String, toolbar.title as String)) {
                    child.typeface = ViewUtils.getRegularTypeface()
                    break
                }
            }
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_frame_picker
    }

    override fun initViews() {
        setupToolbar()
        titles.add(getString(R.string.tab_favorite))
        titles.add(getString(R.string.tab_online))

        // 0 is the default when the extra is missing, and it keeps the first tab.
        val categoryId = intent.getIntExtra("CATEGORY_ID", 0)

        pagerAdapter = FramePagerAdapter(this, supportFragmentManager, titles, this)
        // Keeps the neighboring page alive, so with two tabs both fragments stay created.
        viewpager.offscreenPageLimit = 1
        viewpager.adapter = pagerAdapter
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
            }

            // Any scroll or change in scroll state hides the loading view; selecting a page by
            // itself does nothing.
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                hideLoadingView()
            }

            override fun onPageScrollStateChanged(state: Int) {
                hideLoadingView()
            }
        })
        // Tab labels come from the adapter's getPageTitle, so this follows setting the adapter.
        tabLayout.setupWithViewPager(viewpager)

        if (categoryId != 0) {
            // Runs after the adapter is attached, so index 1 (the online page) exists.
            viewpager.setCurrentItem(1)
        }
    }

    override fun initData() {}

    override fun getViewModel(): FramePickerViewModel = pickerViewModel

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        if (id == android.R.id.home) {
            // Goes back, yet still returns whatever the superclass returns for the item.
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onFrameSelected(moreFrame: MoreFrame, frameType: FrameSelection) {
        // Ignore taps that follow the previous one within a second
        if (SystemClock.elapsedRealtime() - BindingAdapters.lastClickTime < 1000) {
            return
        }
        // Writes the same field it reads. For example, a tap at 5000 ms drops any further tap
        // until 6000 ms.
        BindingAdapters.lastClickTime = SystemClock.elapsedRealtime()
        val intent = Intent(this, PlayFrameActivity::class.java)
        val bundle = Bundle()
        // The frame goes inside the inner bundle under key_frame. The bundle itself travels as the
        // key_bundle_frame extra.
        bundle.putParcelable("key_frame", moreFrame)
        when(frameType) {
            is FrameSelection.Online -> {
                // An Online frame carries its category, is marked as not a favorite, and opens at
                // once.
                bundle.putString("category_frame", frameType.categoryId)
                bundle.putBoolean("is_favorite_frame", false)
                intent.putExtra("key_bundle_frame", bundle)
                startActivity(intent)
            }
            is FrameSelection.Favorite -> {
                // A Favorite frame is marked as a favorite. It opens only when showInterstitialAd
                // calls onFinished (at once when no ad is loaded); if that never runs, nothing opens.
                bundle.putBoolean("is_favorite_frame", true)
                intent.putExtra("key_bundle_frame", bundle)
                DialogHost.DialogHostDefaults.showInterstitialAd(this, object : DialogHost.NavigationCallback {
                    override fun onFinished() {
                        startActivity(intent)
                    }
                })
            }
        }
    }
}
