/*
 * Hosts a horizontal list of mirror options inside a bound layout and reports the user's choices
 * to an outside ItemListener. Callers set mirrorCallbackMain, then call bindActivity, which fills
 * the list and announces the first option as added. Each later tap in the list stores the chosen
 * option and sends it as a change. The done button sends the last stored option as removed.
 */
package com.obvador.familyphoto.ui.customview.adjust

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvador.familyphoto.R
import com.obvador.familyphoto.ViewIds
import com.obvador.familyphoto.data.model.`object`.model.MirrorOption
import com.obvador.familyphoto.databinding.AdjustBlendBinding
import com.obvador.familyphoto.ui.customview.adjust.listener.MirrorCallback
import com.obvador.familyphoto.ui.customview.bottombar.adapter.MirrorAdapter
import com.obvador.familyphoto.ui.screen.frame.listener.ItemListener
import com.obvador.familyphoto.utils.frameassets.EditorMenus

class MirrorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseBindingView<MirrorOption, AdjustBlendBinding>(context, attrs, defStyleAttr) {

    /**
     * Looked up on first use from the bound root view, which init has already added to this view.
     */
    val rv_bottom: RecyclerView by lazy {
        controlsContainer.root.findViewById(R.id.lv_mirror)
    }

    var activity: Activity? = null
    var currentMirrorModel: MirrorOption? = null
    lateinit var mirrorCallbackMain: ItemListener

    private lateinit var photoMirrorAdapter: MirrorAdapter

    override fun getMHandler(): Handler? {
        return null
    }

    /**
     * mirrorCallbackMain must be set before this call, because the last step reads it and an unset
     * lateinit property throws.
     */
    fun bindActivity(activity: Activity) {
        this.activity = activity
        findViewById<ImageView>(ViewIds.iv_done).setOnClickListener { onDoneClicked(it) }
        photoMirrorAdapter = MirrorAdapter(context, mirrorCallback)
        listFunction = EditorMenus.getCollageItems()
        photoMirrorAdapter.items = listFunction
        rv_bottom.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        rv_bottom.adapter = photoMirrorAdapter
        photoMirrorAdapter.notifyDataSetChanged()

        // Reports the first option without storing it in currentMirrorModel; an empty option list
        // throws here.
        mirrorCallbackMain.onItemAdded(listFunction[0])
    }

    /**
     * Built lazily so the adapter created in bindActivity receives this single instance.
     */
    val mirrorCallback: MirrorCallback by lazy {
        object : MirrorCallback {
            override fun onMirrorSelected(position: Int, item: MirrorOption) {
                currentMirrorModel = item
                mirrorCallbackMain.onItemChanged(item)
            }
        }
    }

    /**
     * Sends null if no option has been tapped since binding, because the option announced on bind
     * is never stored.
     */
    private fun onDoneClicked(view: View) {
        mirrorCallbackMain.onItemRemoved(currentMirrorModel)
    }

    @LayoutRes
    override fun getLayoutRes(): Int {
        return R.layout.layout_custom_mirror
    }

    lateinit var listFunction: List<MirrorOption>

    /**
     * Runs during construction, so the inflated controls fill this view before rv_bottom or
     * bindActivity use them.
     */
    init {
        addView(
            controlsContainer.root,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

}
