/*
 * Shows a bottom row or grid of navigation items chosen by screen type and forwards each tap to an
 * outside TextListener. setScreenType loads the items, creates the adapter's listener and picks
 * the layout manager and item sizing. The adapter is built lazily from navigateCallback, so it
 * must first be touched after that listener is assigned. navigateMainCallback must be set before
 * the user taps an item, or the forward throws.
 */
package com.obvador.familyphoto.ui.customview.adjust

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvador.familyphoto.R
import com.obvador.familyphoto.data.model.`object`.model.NavigateModel
import com.obvador.familyphoto.data.model.`object`.model.SizeMode
import com.obvador.familyphoto.ui.customview.bottombar.adapter.BottomNavigateAdapter
import com.obvador.familyphoto.ui.screen.frame.listener.TextListener
import com.obvador.familyphoto.ui.screen.multiselector.ScreenType
import com.obvador.familyphoto.utils.frameassets.EditorMenus

class NavigateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr) {

    private val controlsContainer: ViewGroup by lazy {
        LayoutInflater.from(context).inflate(R.layout.layout_custom_navigate, this, false) as ViewGroup
    }

    val rv_bottom: RecyclerView by lazy {
        controlsContainer.findViewById(R.id.optionList)
    }

    init {
        addView(controlsContainer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    /**
     * First read during setScreenType, after navigateCallback is assigned a few lines earlier.
     * Reading it before that throws for an unset lateinit.
     */
    private val navigateAdapter: BottomNavigateAdapter by lazy {
        BottomNavigateAdapter(navigateCallback)
    }
    lateinit var navigateCallback: BottomNavigateAdapter.NavigateListener
    lateinit var navigateMainCallback: TextListener

    /**
     * Receives taps from the adapter's listener and passes the model on as a text change.
     */
    private fun onNavigate(navigateModel: NavigateModel) {
        navigateMainCallback.onTextChanged(navigateModel)
    }


    lateinit var listFunction: List<NavigateModel>
    /**
     * Must run once before the list shows anything, since it assigns the items, the adapter and
     * the layout manager.
     */
    fun setScreenType(type: ScreenType) {
        listFunction = EditorMenus.getNavigateItems(context, type)
        navigateCallback = object : BottomNavigateAdapter.NavigateListener {
            override fun onNavigate(navigateModel: NavigateModel) {
                this@NavigateView.onNavigate(navigateModel)
            }
        }

        // For example, FRAME gives six columns with wrapped items, CUTOUT gives five columns with
        // full-size items, and any other type gives a single horizontal row. The value's type is
        // LinearLayoutManager, which GridLayoutManager extends.
        val gridLayoutManager = when (type) {
            ScreenType.FRAME, ScreenType.FREESTYLE -> {
                navigateAdapter.changeLayoutType(SizeMode.WRAP)
                GridLayoutManager(context, 6)
            }
            ScreenType.CUTOUTCHOOSE, ScreenType.CUTOUT -> {
                navigateAdapter.changeLayoutType(SizeMode.FULL)
                GridLayoutManager(context, 5)
            }
            else -> {
                navigateAdapter.changeLayoutType(SizeMode.WRAP)
                LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            }
        }
        rv_bottom.layoutManager = gridLayoutManager
        navigateAdapter.items = listFunction
        rv_bottom.adapter = navigateAdapter
        // Redraws every row, since the whole item list has just been replaced.
        navigateAdapter.notifyDataSetChanged()
    }
}
