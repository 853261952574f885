/*
 * Lets the user pick a colour swatch and an opacity, reporting each change at once through
 * colorChange as the shared mColorObject plus an opacity from 0 to 1. Swatch picks reach
 * colorCallback, which copies only the colour into mColorObject. Seek bar drags update
 * mCurrentOpacity. setUpColorList must be called to fill the list and wire the save button, which
 * only calls closeColorView.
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
import com.obvador.familyphoto.ViewIds
import com.obvador.familyphoto.data.model.brush.ColorState
import com.obvador.familyphoto.databinding.AdjustColorBinding
import com.obvador.familyphoto.ui.customview.bottombar.adapter.BottomColorAdapter
import com.obvador.familyphoto.ui.customview.adjust.listener.ColorCallback
import com.obvador.familyphoto.utils.frameassets.EditorMenus

class ColorAdjustView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseBindingView<ColorState, AdjustColorBinding>(context, attrs, defStyleAttr) {

    /**
     * One instance mutated in place, so every colorChange receiver holds the same object, and
     * later picks change it.
     */
    var mColorObject : ColorState = ColorState(1)
    /**
     * Starts fully opaque, matching the bar's starting progress of 100.
     */
    var mCurrentOpacity = 1.0f

    /**
     * Default no-op lambdas let the view fire before the host assigns them.
     */
    var colorChange: (ColorState, Float) -> Unit = { _, _ -> }
    var closeColorView: () -> Unit = {} // Nếu muốn xử lý khi nhấn save

    private val sbStrengthLazy : SeekBar by lazy {
        controlsContainer.root.findViewById(ViewIds.sb_opacity)
    }

    private val saveButtonLazy : ImageView by lazy {
        controlsContainer.root.findViewById(ViewIds.iv_done)
    }

    val colorCallback: ColorCallback by lazy {
        object : ColorCallback {
            override fun onColorSelected(colorObject: ColorState) {
                mColorObject.color = colorObject.color
                colorChange.invoke(mColorObject , mCurrentOpacity)
            }
        }
    }

    private val colorAdapterLazy: BottomColorAdapter by lazy {
        BottomColorAdapter(context, colorCallback)
    }

    val rv_bottom : RecyclerView by lazy {
        controlsContainer.root.findViewById(R.id.lv_colors)
    }

    lateinit var listFunction: List<ColorState>

    init {
        // Attaching the layout first lets the lazy lookups below find their views.
        addView(controlsContainer.root, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

        sbStrengthLazy.visibility = View.VISIBLE
        sbStrengthLazy.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar?,
                progress: Int,
                fromUser: Boolean
            ) {
                if (fromUser) {
                    // Progress becomes a fraction: 45 gives 0.45.
                    mCurrentOpacity = progress / 100f
                    colorChange.invoke(mColorObject, mCurrentOpacity)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
        // Set after the listener is attached, but as a non-user change it fires no colorChange.
        sbStrengthLazy.progress = 100
    }

    fun setUpColorList() {
        saveButtonLazy.setOnClickListener { onSaveClicked(it) }

        listFunction = EditorMenus.getColorItems(context)

        colorAdapterLazy.items = listFunction
        // The colour starts as the swatch the adapter shows checked.
        mColorObject.color = listFunction[colorAdapterLazy.selectedPosition].color
        rv_bottom.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        rv_bottom.adapter = colorAdapterLazy
        colorAdapterLazy.notifyDataSetChanged()
    }

    private fun onSaveClicked(view: View) {
        closeColorView.invoke()
    }

    override fun getLayoutRes(): Int = R.layout.layout_custom_draw_color

    /**
     * Ignores every message; getMHandler makes a new one on each call.
     */
    @SuppressLint("HandlerLeak")
    private class ColorMessageHandler : Handler() {
        override fun handleMessage(msg: Message) {
            // do nothing
        }
    }

    override fun getMHandler(): Handler = ColorMessageHandler()
}
