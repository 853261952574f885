/*
 * Offers the aspect ratios from EditorMenus as a four-column grid and forwards each picked
 * RatioModel to a StickerListener through onStickerSelected, keeping the latest pick in
 * currentRatioModel. bind must run before any tap, because it stores the listener that the
 * adapter's callback calls and it fills the grid. The done button ends the panel through
 * onDismiss.
 */
package com.obvador.familyphoto.ui.customview.adjust

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obvador.familyphoto.R
import com.obvador.familyphoto.ViewIds
import com.obvador.familyphoto.data.model.`object`.model.RatioModel
import com.obvador.familyphoto.databinding.RatioBinding
import com.obvador.familyphoto.dialog.AnimatedViewHost
import com.obvador.familyphoto.ui.customview.bottombar.adapter.RatioAdapter
import com.obvador.familyphoto.ui.customview.adjust.listener.RatioCallback
import com.obvador.familyphoto.ui.screen.frame.listener.StickerListener
import com.obvador.familyphoto.utils.frameassets.EditorMenus
import com.obvador.familyphoto.utils.getStringRes

class RatioView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) :
    BaseBindingView<RatioModel, RatioBinding>(context, attrs, defStyleAttr) {

    private val saveButton: ImageView by lazy {
        controlsContainer.root.findViewById(ViewIds.iv_done)
    }

    var currentRatioModel: RatioModel? = null

    lateinit var listFunction: List<RatioModel>

    lateinit var ratioCallbackMain: StickerListener

    /**
     * Created on first use in bind and holds ratioCallback; a selection before bind would reach an
     * unset ratioCallbackMain and throw.
     */
    private val ratioAdapter: RatioAdapter by lazy { RatioAdapter(context, ratioCallback) }

    val ratioCallback: RatioCallback by lazy {
        object : RatioCallback {
            override fun onRatioSelected(ratioModel: RatioModel) {
                currentRatioModel = ratioModel
                ratioCallbackMain.onStickerSelected(
                    ratioModel
                )
            }
        }
    }

    val rv_bottom: RecyclerView by lazy {
        controlsContainer.root.findViewById(R.id.lv_ratio)
    }

    lateinit var navigate: AnimatedViewHost

    private fun onSaveClick(view: View) {
        ratioCallbackMain.onDismiss()
    }

    /**
     * Sets the listener before the grid is filled, so a selection never arrives without one.
     * Calling bind again reloads the list and replaces both the callback and the host.
     */
    fun bind(callback: StickerListener, navigate: AnimatedViewHost) {
        this.navigate = navigate
        ratioCallbackMain = callback
        findViewById<TextView>(ViewIds.tv_title_name).text =
            getStringRes(R.string.title_ratio)
        saveButton.setOnClickListener { onSaveClick(it) }
        listFunction = EditorMenus.getRatioItems(context)
        ratioAdapter.items = listFunction
        rv_bottom.layoutManager = GridLayoutManager(context, 4)
        rv_bottom.adapter = ratioAdapter
        ratioAdapter.notifyDataSetChanged()
    }

    init {
        this.addView(this.controlsContainer.root, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    override fun getLayoutRes(): Int = R.layout.layout_custom_ratio

    @SuppressLint("HandlerLeak")
    override fun getMHandler(): Handler? = object : Handler() {
            override fun handleMessage(message: Message) {}
        }
}
