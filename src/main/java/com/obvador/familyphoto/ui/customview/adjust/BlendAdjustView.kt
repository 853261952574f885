/*
 * Lets the user pick a blend item from a horizontal list, tune its strength with a seek bar, and
 * then confirm or close, reporting each step to a host BlendListener. A pick runs blendCallback,
 * which stores currentBlendItem, sets the bar and forwards the item through onBlendChanged.
 * Releasing a drag resends the pick. setUpListeners creates blendAdapter, so it must run before
 * applyBlendType or either reset. blendCallbackMain must be set before any pick.
 */
package com.obvador.familyphoto.ui.customview.adjust

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvador.familyphoto.R
import com.obvador.familyphoto.databinding.AdjustBlendBinding
import com.obvador.familyphoto.ui.customview.adjust.listener.BlendCallback
import com.obvador.familyphoto.ui.customview.bottombar.adapter.BlendAdapter
import com.obvador.familyphoto.ui.screen.frame.listener.BlendListener
import com.obvador.familyphoto.utils.frameassets.EditorMenus
import com.library.photo.frame.filter.BlendItem
import com.library.photo.frame.filter.BlendType
import unnamed.setGone
import unnamed.setVisible
import unnamed.setVisibleIf

class BlendAdjustView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseBindingView<BlendItem, AdjustBlendBinding>(context, attrs, defStyleAttr) {

    /**
     * Shared by the adapter callback, the seek bar and the save button; it is null again after
     * close.
     */
    var currentBlendItem: BlendItem? = null
    private lateinit var blendAdapter: BlendAdapter

    lateinit var blendCallbackMain: BlendListener

    private val saveButtonLazy : ImageView by lazy {
        controlsContainer.root.findViewById(R.id.iv_done)
    }

    private val seekbarLazy : SeekBar by lazy {
        controlsContainer.root.findViewById(R.id.sb_strength)
    }

    private val cancelButtonLazy : ImageView by lazy {
        controlsContainer.root.findViewById(R.id.iv_close)
    }

    /**
     * Also called when a drag is released and from setUpListeners. A non-border item shows the bar
     * only away from position 0: position 2 shows it and position 0 hides it. A border item hides
     * the bar at any position.
     */
    val blendCallback: BlendCallback by lazy {
        object : BlendCallback {
            override fun onBlendSelected(position: Int, blendItem: BlendItem?) {

                currentBlendItem = blendItem
                if (currentBlendItem?.blendType != BlendType.BORDER) {
                    seekbarLazy.setVisibleIf(position != 0)
                } else {
                    seekbarLazy.setGone()
                }

                // Loads the item's stored strength so the bar matches it; a null item puts the bar
                // at 0.
                seekbarLazy.progress = blendItem?.progress ?: 0
                blendCallbackMain.onBlendChanged(position, currentBlendItem)
            }
        }
    }

    val rv_bottom : RecyclerView by lazy {
        controlsContainer.root.findViewById(R.id.lv_adjust)
    }

    lateinit var listFunction: List<BlendItem>

    fun applyBlendType(
        blendType: BlendType
    ) {
        when (blendType) {
            BlendType.BORDER -> {
                seekbarLazy.setGone()
            }
            else -> {
                seekbarLazy.setVisible()
            }
        }

        listFunction = EditorMenus.getBlendItemsByType(blendType)
        blendAdapter.items = listFunction
        blendAdapter.setBlendType(blendType)
        // The type's remembered selection may be position 0 ("none"), which has no strength.
        if (blendAdapter.selectedPosition == 0) seekbarLazy.setGone()
    }

    fun setUpListeners(blendType: BlendType) {
        saveButtonLazy.setOnClickListener { onSaveClicked(it) }
        cancelButtonLazy.setOnClickListener { onCancelClicked(it) }

        seekbarLazy.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only user drags count, so setting the bar from an item's stored value does not
                // write back into the adapter.
                if (fromUser) {
                    blendAdapter.setStrength(progress)
                    currentBlendItem?.progress = progress
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            // Resending the pick on release gives the host one onBlendChanged with the new
            // strength per drag.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                currentBlendItem?.let {
                    blendCallback.onBlendSelected(blendAdapter.selectedPosition, it)
                }
            }
        })

        blendAdapter = BlendAdapter(context, blendCallback)
        listFunction = EditorMenus.getBlendItemsByType(blendType)
        blendAdapter.items = listFunction
        rv_bottom.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        rv_bottom.adapter = blendAdapter
        blendAdapter.notifyDataSetChanged()

        // Replays an item given earlier through setBlendItem, so the bar and the host match it
        // once the list is ready.
        currentBlendItem?.let {
            blendCallback.onBlendSelected(blendAdapter.selectedPosition, it)
        }
    }

    /**
     * Hides the bar and selects position 0 but keeps the adapter's stored values.
     */
    fun resetSeekbar() {
        seekbarLazy.setGone()
        blendAdapter.selectPosition(0)
    }

    fun resetAdapter() {
        seekbarLazy.setGone()
        // Unlike resetSeekbar, this also clears the adapter's values before selecting position 0.
        blendAdapter.resetValues()
        blendAdapter.selectPosition(0)
    }

    fun setBlendItem(blendItem: BlendItem?) {
        currentBlendItem = blendItem
    }

    private fun onSaveClicked(view: View) {
        blendCallbackMain.onBlendSelected(currentBlendItem)
    }

    private fun onCancelClicked(view: View) {
        // Cleared before dismissing so a later setUpListeners has nothing to replay.
        currentBlendItem = null
        blendCallbackMain.onDismiss()
    }

    override fun getLayoutRes(): Int = R.layout.layout_custom_adjust

    /**
     * Ignores every message; getMHandler returns a new one on each call.
     */
    @SuppressLint("HandlerLeak")
    private class BlendMessageHandler : Handler() {
        override fun handleMessage(msg: Message) {
            //Not implemented
        }
    }

    override fun getMHandler(): Handler = BlendMessageHandler()

    init {
        // Attaches the inflated layout; every lazy view lookup above searches this root.
        addView(controlsContainer.root, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }
}
