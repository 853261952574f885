/*
 * Shows a bottom grid of drawing tools. The binding root (controlsContainer) is added as a child
 * that fills this view. setupDraw then hides the toolbar, loads the menu entries for the given
 * DrawUIType and shows them six per row through a BottomDrawAdapter. listFunction and drawAdapter
 * stay uninitialized until setupDraw runs, so reading either one before that throws.
 */
package com.obvador.familyphoto.ui.customview.adjust

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvador.familyphoto.R
import com.obvador.familyphoto.ViewIds
import com.obvador.familyphoto.data.model.`object`.model.DrawNavigateModel
import com.obvador.familyphoto.databinding.LayoutCustomDrawBinding
import com.obvador.familyphoto.ui.customview.bottombar.adapter.BottomDrawAdapter
import com.obvador.familyphoto.ui.customview.adjust.listener.NavigateListener
import com.obvador.familyphoto.ui.customview.adjust.draw.DrawUIType
import com.obvador.familyphoto.utils.frameassets.EditorMenus
import unnamed.setGone
import kotlin.jvm.JvmOverloads

class DrawView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0
) : BaseBindingView<DrawNavigateModel, LayoutCustomDrawBinding>(context, attributeSet, defStyle) {

    private val rvBottomLazy = lazy {
        controlsContainer.root.findViewById<RecyclerView>(R.id.lv_draw)
    }

    init {
        // The root is attached here so that the findViewById call in setupDraw can reach the
        // toolbar inside it.
        addView(this.controlsContainer.root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    lateinit var listFunction: List<DrawNavigateModel>
    lateinit var drawAdapter: BottomDrawAdapter


    override fun getLayoutRes(): Int = R.layout.layout_custom_draw

    override fun getMHandler(): Handler = DrawHandler()

    fun setupDraw(drawCallback: NavigateListener, drawUIType: DrawUIType) {
        // The !! throws if no view with ViewIds.toolbar exists in this hierarchy.
        findViewById<View>(ViewIds.toolbar)!!.setGone()
        listFunction = EditorMenus.getDrawItems(context, drawUIType)
        drawAdapter = BottomDrawAdapter(context, drawCallback).apply {
            items = listFunction
        }
        // The grid has six columns. notifyDataSetChanged makes every row bind against the newly
        // assigned items.
        rv_bottom.layoutManager = GridLayoutManager(context, 6)
        rv_bottom.adapter = drawAdapter
        drawAdapter.notifyDataSetChanged()
    }

    @SuppressLint("HandlerLeak")
    class DrawHandler : Handler() {
        override fun handleMessage(msg: Message) {
            // Messages are ignored.
        }
    }

    /**
     * Backed by rvBottomLazy, so the lookup in controlsContainer.root runs once and later reads
     * reuse the same RecyclerView.
     */
    val rv_bottom: RecyclerView
        get() = rvBottomLazy.value

}
