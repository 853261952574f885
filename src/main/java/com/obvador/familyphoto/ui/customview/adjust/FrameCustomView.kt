/*
 * Shows a horizontal list of frames with a done button and a title, and passes selection and done
 * to an outside MoreFrameListener. initFrame wires the buttons, the title and the adapter,
 * setFrames supplies the items and turns the load-more scroll listener on or off, and
 * selectPosition marks one item. Picking a frame in the adapter calls frameCallback, which stores
 * it as currentMoreFrame and reports it through onFrameDownloaded, and done later sends that same
 * frame through onFrameLoaded. frameCallbackMain is lateinit and must be set before any click or
 * selection.
 */
package com.obvador.familyphoto.ui.customview.adjust

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvador.familyphoto.R
import com.obvador.familyphoto.dialog.ScrollLoadMoreListener
import com.obvador.familyphoto.data.remote.response.MoreFrame
import com.obvador.familyphoto.ui.customview.adjust.listener.FrameCallback
import com.obvador.familyphoto.ui.customview.bottombar.adapter.FrameAdapter
import com.obvador.familyphoto.ui.screen.frame.listener.MoreFrameListener
import com.obvador.familyphoto.utils.getStringRes
import unnamed.setGone

class FrameCustomView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {
    /**
     * It is inflated with attachToRoot false, so init can add it with explicit MATCH_PARENT sizes.
     */
    private val controlsContainer by lazy {
        LayoutInflater.from(context).inflate(R.layout.layout_custom_frame, this, false) as ViewGroup
    }

    private val btnSave: ImageView by lazy { controlsContainer.findViewById(R.id.iv_done) }
    private val btnCancel: ImageView by lazy { controlsContainer.findViewById(R.id.iv_close) }
    private val tvTitle: TextView by lazy { controlsContainer.findViewById(R.id.tv_title_name) }
    /**
     * The first access also creates frameCallback, which the adapter calls when a frame is picked.
     */
    private val frameAdapter by lazy { FrameAdapter(context,frameCallback) }
    val rv_bottom by lazy { controlsContainer.findViewById<RecyclerView>(R.id.lv_frame) }
    var currentMoreFrame: MoreFrame? = null
    lateinit var frameCallbackMain: MoreFrameListener

    private fun onSaveClick(view: View) {
        // This sends null if no frame was picked since the last cancel.
        frameCallbackMain.onFrameLoaded(currentMoreFrame)
    }

    private fun onCancelClick(view: View) {
        // This is cleared before onRetry, so a later done click does not resend the old frame.
        currentMoreFrame = null
        frameCallbackMain.onRetry()
    }

    val frameCallback by lazy {
        object : FrameCallback {
            override fun onFrameSelected(moreFrame: MoreFrame) {
                currentMoreFrame = moreFrame
                frameCallbackMain.onFrameDownloaded(moreFrame)
            }
        }
    }

    fun initFrame() {
        btnSave.setOnClickListener {
            onSaveClick(it)
        }
        btnCancel.setGone()
        btnCancel.setOnClickListener {
            onCancelClick(it)
        }
        tvTitle.text = getStringRes(R.string.title_frame)
        rv_bottom.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        rv_bottom.adapter = frameAdapter
    }

    fun setFrames(
        frameList: List<MoreFrame>,
        onLoadMoreListener: ScrollLoadMoreListener?,
        isCanLoadMore: Boolean
    ) {
        // With a null listener, the scroll listeners are left as they are. Otherwise isCanLoadMore
        // decides whether the listener is added to or removed from rv_bottom.
        onLoadMoreListener?.let {
            if (isCanLoadMore) {
                rv_bottom.addOnScrollListener(it)
            } else {
                rv_bottom.removeOnScrollListener(it)
            }
        }
        // The whole list is replaced and fully redrawn, not appended.
        frameAdapter.items = frameList
        frameAdapter.notifyDataSetChanged()
    }

    /**
     * The position is not checked against the item count here, and a full refresh redraws the old
     * and new selection.
     */
    fun selectPosition(position: Int) {
        frameAdapter.selectedPosition = position
        frameAdapter.notifyDataSetChanged()
    }

    /**
     * The container is attached before any lazy lookup runs, so findViewById searches views that
     * are already inflated.
     */
    init {
        addView(controlsContainer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }
}
