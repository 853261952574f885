/*
 * Shows a horizontal list of filter items drawn over one template bitmap, plus a strength slider,
 * and passes the user's choice to an outside FilterListener. initAdjust must run first, because it
 * creates filterAdapter, which resetAdjust and restoreFilter both use. When the user picks an item
 * in the adapter, filterCallback stores it as currentFilterItem and sets up the slider. Dragging
 * the slider writes the new strength into that same item and posts it to the adapter, and
 * onFilterChanged is reported once the drag ends. Done sends currentFilterItem to
 * filterCallbackMain and close clears it, so filterCallbackMain must be assigned before any of
 * these events.
 */
package com.obvador.familyphoto.ui.customview.adjust

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import androidx.recyclerview.widget.LinearLayoutManager
import com.obvador.familyphoto.R
import com.obvador.familyphoto.ViewIds
import com.obvador.familyphoto.base.BaseActivity
import com.obvador.familyphoto.databinding.AdjustBlendBinding
import com.obvador.familyphoto.ui.customview.adjust.listener.FilterCallback
import com.obvador.familyphoto.ui.customview.bottombar.adapter.FilterAdapter
import com.obvador.familyphoto.ui.screen.frame.listener.FilterListener
import com.obvador.familyphoto.ui.widgets.pensdk.views.HorizontalListView
import com.library.photo.frame.filter.FilterItem
import com.library.photo.frame.filter.FilterTools
import unnamed.setGone
import unnamed.setVisible

class AdjustFilterView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) :
    BaseBindingView<FilterItem, AdjustBlendBinding>(context, attrs, defStyle) {

    /**
     * Like the other view lookups, this is resolved on first use from controlsContainer.root,
     * which init has already added to this view.
     */
    private val saveButton: ImageView by lazy { controlsContainer.root.findViewById(ViewIds.iv_done) }
    private val sbStrength: SeekBar by lazy { controlsContainer.root.findViewById(ViewIds.sb_strength) }
    /**
     * Decoded on first access and handed to the adapter in initAdjust as the single template
     * image.
     */
    private val mBitmap: Bitmap by lazy { BitmapFactory.decodeResource(context.resources, R.drawable.ic_filter_template) }
    private val cancelButton: ImageView by lazy { controlsContainer.root.findViewById(ViewIds.iv_close) }
    val rv_bottom by lazy { controlsContainer.root.findViewById<HorizontalListView>(ViewIds.lv_adjust) }
    /**
     * The slider changes this same object in place, so a restored or selected item keeps the
     * strength the user last set.
     */
    var currentFilterItem: FilterItem? = null
    lateinit var filterCallbackMain: FilterListener
    lateinit var listFunction: List<FilterItem>
    private lateinit var filterAdapter: FilterAdapter

    private fun onSaveClick(view: View) {
        // This can pass null if nothing has been selected or restored since the last cancel.
        filterCallbackMain.onFilterSelected(currentFilterItem)
    }

    private fun onCancelClick(view: View) {
        // This is cleared before onCancel, so a later done click does not send the discarded item.
        currentFilterItem = null
        filterCallbackMain.onCancel()
    }

    fun initAdjust(activity: BaseActivity<*, *>) {
        saveButton.setOnClickListener {
            onSaveClick(it)
        }
        cancelButton.setOnClickListener {
            onCancelClick(it)
        }
        sbStrength.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    currentFilterItem?.progress = progress
                    filterAdapter.postStrength(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            // This is reported once when the finger lifts, not on every progress step, and nothing
            // is sent when no item is current.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                currentFilterItem?.let {
                    filterCallbackMain.onFilterChanged(
                        filterAdapter.selectedPosition,
                        it
                    )
                }
            }
        })
        // The adapter gets filterCallback, so selections in the list come back through
        // filterCallback.onFilterSelected.
        filterAdapter =
            FilterAdapter(context, mBitmap, activity.getViewModel(), filterCallback)
        listFunction = FilterTools.buildFilterItems()
        filterAdapter.items = listFunction
        rv_bottom.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        rv_bottom.adapter = filterAdapter
        // The slider stays gone until an item other than position 0 is selected or restored.
        sbStrength.setGone()
        filterAdapter.notifyDataSetChanged()
    }

    /**
     * This depends on initAdjust having created filterAdapter.
     */
    fun resetAdjust() {
        sbStrength.setGone()
        filterAdapter.setSelectedPositionAndRefresh(0)
    }

    @SuppressLint("HandlerLeak")
    override fun getMHandler(): Handler {
        return object : Handler() {
            override fun handleMessage(msg: Message) {
                // No messages are handled here.
            }
        }
    }

    override fun getLayoutRes() = R.layout.layout_custom_adjust

    /**
     * Created lazily and first read in initAdjust when the adapter is built.
     */
    val filterCallback by lazy {
        object : FilterCallback {
            override fun onFilterSelected(
                position: Int,
                item: FilterItem
            ) {
                // For example, position 0 gets setGone and position 3 gets setVisible, and either
                // way the slider is then moved to the item's stored progress.
                if (position == 0) sbStrength.setGone() else sbStrength.setVisible()
                sbStrength.progress = item.progress
                currentFilterItem = item
                filterCallbackMain.onFilterChanged(position, item)
            }
        }
    }

    /**
     * Null restores the position-0 state with the bar hidden; otherwise the stored position is
     * selected and its strength posted to it.
     */
    fun restoreFilter(filterItem: FilterItem?) {
        // This is assigned before either branch runs, so a null argument also clears the current
        // selection.
        currentFilterItem = filterItem
        if (filterItem == null) {
            sbStrength.setGone()
            filterAdapter.setSelectedPositionAndRefresh(0)
            Log.d("ROWAN", "revertFromCache: 0")
        }
        filterItem?.let {
            sbStrength.setVisible()
            filterAdapter.setSelectedPositionAndRefresh(it.pos)
            filterAdapter.postStrength(it.progress)
            Log.d("ROWAN", "revertFromCache: 0" +it.pos)
        }
    }

    /**
     * This runs before any lazy view lookup, so the find calls search a container that is already
     * attached.
     */
    init {
        addView(controlsContainer.root, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
    }
}
