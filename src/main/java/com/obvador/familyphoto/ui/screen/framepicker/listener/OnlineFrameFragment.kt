/*
 * Shows online frames in a three-column grid, filtered by a category spinner, with native ads
 * mixed in. Data flows through the view model's live data: a page of categories rebuilds the
 * spinner, and new items trigger loadFrameList. The resulting frame list goes into
 * MoreFrameAdapter along with the shared moreFramesSelected list, and then an ad load starts. The
 * first load, a retry, and a choice of category or frame each check the network first; offline,
 * they show a message or the retry panel. initData must set both lateinit lists before any
 * observer registered in initView fires.
 */
package com.obvador.familyphoto.ui.screen.framepicker.listener

import android.app.Dialog
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.obvador.familyphoto.R
import com.obvador.familyphoto.base.BaseViewModelFragment
import com.obvador.familyphoto.data.model.Category
import com.obvador.familyphoto.data.remote.response.MoreFrame
import com.obvador.familyphoto.databinding.FragmentOnlineBinding
import com.obvador.familyphoto.ui.screen.framepicker.adapter.CategoryAdapter
import com.obvador.familyphoto.ui.screen.framepicker.adapter.MoreFrameAdapter
import com.obvador.familyphoto.utils.NetworkChecker
import com.obvador.familyphoto.utils.ViewUtils
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.util.Collections
import unnamed.setGone
import unnamed.setVisible
import unnamed.showMessageDialog

class OnlineFrameFragment : BaseViewModelFragment<FragmentOnlineBinding, FramePickerViewModel>(),
    AdapterView.OnItemSelectedListener {
    /**
     * Replaced wholesale when a new page arrives, so the spinner adapter is rebuilt from it each
     * time.
     */
    private lateinit var categoryList: MutableList<Category>
    /**
     * Shared with MoreFrameAdapter through setData and emptied on every category change.
     */
    private lateinit var moreFramesSelected: ArrayList<MoreFrame>
    var categoryAdapter: CategoryAdapter? = null
        private set
    private var frameAdapter: MoreFrameAdapter? = null
    var callback: FrameSelectListener? = null
        private set

    override val viewModel by lazy {
        getViewModel<FramePickerViewModel>()
    }
    override fun getLayoutId(): Int = R.layout.fragment_online

    private var nativeAdLoader: AdLoader? = null
    /**
     * Keeps every ad delivered across all load runs, but bindFirstNativeAd only ever uses the
     * first entry.
     */
    private var nativeAds: MutableList<UnifiedNativeAd> = mutableListOf()
    private val adLoadCount = 1
    /**
     * Spinner position restored when a category change is refused offline; only the non-zero id
     * branch updates it.
     */
    private var selectedCategoryIndex: Int = 0

    /**
     * Null until a category is chosen, then the chosen id as a string, with "0" for id 0.
     */
    private var selectedCategoryId: String? = null
    var loadingDialog2: Dialog? = null
        private set

    fun setCallback(callbackFramePicker: FrameSelectListener) {
        this.callback = callbackFramePicker
    }

    override fun onDestroy() {
        super.onDestroy()
        loadingDialog2 = null
    }

    private fun setupCategorySpinner() {
        categoryAdapter = CategoryAdapter(context, categoryList)
        // The view lookup is force-unwrapped, so this throws if the fragment has no view.
        view?.findViewById<AppCompatSpinner>(R.id.spinner_category)!!.apply {
            adapter = categoryAdapter
            onItemSelectedListener = this@OnlineFrameFragment
        }
    }

    override fun onItemSelected(
        parent: AdapterView<*>,
        view: View,
        position: Int,
        id: Long
    ) {
        // Null is compared as "". Example: the active id is "5" at index 2 and the user picks
        // index 4 offline. The offline branch resets the spinner to index 2, the id "5" matches,
        // and this returns without reloading.
        val selectedId = selectedCategoryId ?: ""
        if (ViewUtils.isEqual(selectedId, categoryList[position].id.toString())) return

        NetworkChecker.checkConnectionAsync(
            {
                // Stops any paging still running before the items are cleared and reloaded from
                // page 0.
                viewModel.finishLoadMore()
                val categoryId = categoryList[position].id.toInt()
                // Id 0 passes true with an empty id to setCategory; any other id passes false with
                // its string id.
                if (categoryId == 0) {
                    selectedCategoryId = "0"
                    clearMoreFrames()
                    viewModel.setCategory(true, "")
                    viewModel.loadPage(0)
                } else {
                    selectedCategoryId = categoryList[position].id.toString()
                    clearMoreFrames()
                    viewModel.setCategory(false, selectedCategoryId ?: "")
                    viewModel.loadPage(0)
                    selectedCategoryIndex = position
                    categoryAdapter?.selectedPosition = position
                }
            },
            {
                showMessageDialog(getString(R.string.dialog_no_connect_more_feature), activity!!)
                val spinner = this@OnlineFrameFragment.view?.findViewById<Spinner>(R.id.spinner_category)
                // Puts the spinner back on the last accepted category so that it matches the
                // frames still shown.
                spinner?.setSelection(selectedCategoryIndex)
            },
            activity!!
        )
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            popBackStack()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        hideLoading()
    }

    override fun onResume() {
        super.onResume()
        hideLoading()
    }

    override fun initView() {
        // Each page hides the retry panel and rebuilds the category list and spinner from the
        // page's categories, or from an empty list if there are none.
        viewModel.pageLiveData.observe(this, Observer { newPage ->

            view?.findViewById<View>(R.id.dialog_frame)!!.setGone()
            loadingDialog2?.dismiss()
            categoryList.clear()
            categoryList = newPage.categories?.toMutableList() ?: mutableListOf()
            // If a category with categoryIndex 10003 exists, it is moved to the front by swapping
            // it with the one at index 0.
            val positionNeedSwap = categoryList.indexOfFirst { category ->
                category.categoryIndex == 10003
            }

            if (positionNeedSwap != -1) {
                Collections.swap(categoryList, 0, positionNeedSwap)
            }
            // Appended last and built from the page's total frame count.
            categoryList.add(Category(getString(R.string.all), newPage.numberFrames))
            setupCategorySpinner()
        })
        // New items reveal the category chooser and ask the view model for the frame list that the
        // next observer consumes.
        viewModel.items.observe(this, Observer { moreFrames ->
            for (item in moreFrames) {
                Log.d("PRONA", "item: $item")
            }
            view?.findViewById<View>(R.id.ll_choose_category)!!.setVisible()
            viewModel.loadFrameList()
            viewModel.stopPreparing()
        })

        viewModel.frameListLiveData.observe(this, Observer { frameList ->
            frameAdapter?.setData(
                viewModel.items.value?.toMutableList() ?: mutableListOf(),
                moreFramesSelected, frameList
            )
            frameAdapter?.notifyDataSetChanged()
            // Runs once for every frame list emitted, so every reload starts another ad request.
            loadNativeAd()
        })
        loadFrames()
    }

    override fun initData() {
        // Keeps this instance, and so the selected category state, across configuration changes.
        retainInstance = true


        moreFramesSelected = arrayListOf()
        categoryList = arrayListOf()
        frameAdapter = MoreFrameAdapter(object : MoreFrameAdapter.OnMoreFrameClickListener {

            override fun onMoreFrameSelected(moreFrame: MoreFrame) {
                // "0" becomes an empty id in the selection, and null stays null before any
                // category has been chosen.
                var catIdClicked = if (selectedCategoryId == "0") {
                    ""
                } else {
                    selectedCategoryId
                }
                NetworkChecker.checkConnectionAsync(
                    {
                        callback?.onFrameSelected(
                            moreFrame,
                            FrameSelection.Online(catIdClicked)
                        )
                    },
                    {
                        showMessageDialog(getString(R.string.no_internet_connection), activity!!)
                    }, activity!!
                )
            }
        })

        // The retry button reloads categories only when online; offline it does nothing.
        view?.findViewById<AppCompatTextView>(R.id.btn_try_again)!!.setOnClickListener { view ->
            val currentViewModel = viewModel
            NetworkChecker.checkConnectionAsync({
                currentViewModel.loadCategories()
            }, {
            }, activity!!)
        }
        view?.findViewById<RecyclerView>(R.id.recycler_view)!!.apply {
            val gridLayoutManager = GridLayoutManager(activity, 3)
            // Positions the adapter reports as frames take one of three columns; every other row
            // spans the full width.
            gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (frameAdapter?.isMoreFrame(position) == true) {
                        1
                    } else {
                        3
                    }
                }
            }
            layoutManager = gridLayoutManager
            adapter = frameAdapter
            // The view model pages on as the list nears its end; nothing else registers it.
            addOnScrollListener(viewModel.loadMoreListener)
        }


    }

    fun loadFrames() {
        hideLoading()
        val currentViewModel = viewModel
        // Skips the load when the fragment is not attached, because the calls below need its
        // activity.
        if (context != null) {
            NetworkChecker.checkConnectionAsync({
                currentViewModel.loadCategories()
            }, {
                // Shows the retry panel whose button is wired in initData.
                view?.findViewById<View>(R.id.dialog_frame)!!.setVisible()

            }, activity!!)
        }

    }

    private fun clearMoreFrames() {
        // Mutates the list in place, which does not by itself notify observers of items.
        viewModel.items.value?.clear()
        moreFramesSelected.clear()
    }

    private fun bindFirstNativeAd() {
        // Binds only when there is at least one ad and at least one item to place it among.
        if (nativeAds.size > 0 && (viewModel.items.value?.size ?: 0) > 0) {
            frameAdapter?.addAd(nativeAds[0])
        }
    }

    private fun loadNativeAd() {
        val loadBuilder = AdLoader.Builder(context, getString(R.string.native_id))
        loadBuilder.apply {
            forUnifiedNativeAd { ad ->
                ad?.let {
                    nativeAds.add(it)
                }
                // Binds only once the loader has stopped loading, so a batch request places a
                // single ad at the end.
                if (nativeAdLoader?.isLoading == false) {
                    bindFirstNativeAd()
                }
            }
            withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(errorCode: Int) {
                    // A failed load still binds any ad collected by earlier runs.
                    if (nativeAdLoader?.isLoading == false) {
                        bindFirstNativeAd()
                    }
                }
            })
        }
        nativeAdLoader = loadBuilder.build()
        // Requests adLoadCount ads, which is one, per run.
        nativeAdLoader?.loadAds(AdRequest.Builder().build(), adLoadCount)
    }

    companion object
}
