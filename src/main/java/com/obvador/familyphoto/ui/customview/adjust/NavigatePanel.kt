/*
 * Shows a horizontal row of sub-navigation items for the frame and freestyle editors, and passes a
 * tapped item to the screen's TemplateListener. The layout is inflated once when the panel is
 * built. The host sets navigateMainCallback and then calls setScreenType, which loads the items
 * for that type, wires the adapter's listener and attaches the adapter to the list.
 */
package com.obvador.familyphoto.ui.customview.adjust

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvador.familyphoto.R
import com.obvador.familyphoto.data.model.`object`.model.SubNavigateModel
import com.obvador.familyphoto.ui.customview.bottombar.adapter.NavigateAdapter
import com.obvador.familyphoto.ui.screen.frame.listener.TemplateListener
import com.obvador.familyphoto.ui.screen.multiselector.ScreenType
import com.obvador.familyphoto.utils.frameassets.EditorMenus

class NavigatePanel @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    lateinit var navigateCallback: NavigateAdapter.NavigateListener
    /**
     * Must be set by the host before any item is tapped, because navigateTo reads it without a
     * check.
     */
    lateinit var navigateMainCallback: TemplateListener
    lateinit var listFunction: List<SubNavigateModel>

    private val controlsContainer: ViewGroup =
        LayoutInflater.from(context).inflate(R.layout.layout_custom_navigate, this, false) as ViewGroup
    /**
     * Built on first access with whatever navigateCallback holds at that moment, so setScreenType
     * assigns the listener before it touches the adapter; later reassignments do not reach an
     * adapter that is already built.
     */
    private val navigateAdapter: NavigateAdapter by lazy {  NavigateAdapter(navigateCallback) }
    init {
        addView(controlsContainer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }
    val rv_bottom: RecyclerView by lazy { controlsContainer.findViewById<RecyclerView>(R.id.optionList) }
    private fun navigateTo(t: SubNavigateModel){
        navigateMainCallback.onTemplateSelected(t)

    }

    fun setScreenType(type: ScreenType) {
        listFunction = EditorMenus.getSubNavigateItems(context, type)

        // Only FRAME and FREESTYLE fill the list; for any other type listFunction is replaced but
        // the adapter and list stay as they were.
        when (type) {
            ScreenType.FRAME,ScreenType.FREESTYLE -> {

                navigateCallback = object : NavigateAdapter.NavigateListener {
                    override fun onNavigate(navigateModel: SubNavigateModel) {
                        navigateTo(navigateModel)
                    }
                }
                navigateAdapter.items = listFunction
                rv_bottom.layoutManager =  LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                rv_bottom.adapter = navigateAdapter
                navigateAdapter.notifyDataSetChanged()
            }
            else -> {}
        }



    }
}
