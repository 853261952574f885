/*
 * A drawing-tools panel that keeps one mutable BrushConfig and pushes it to a FrameListener
 * whenever the tool, color, opacity or size changes. bindDrawUi must run before any user
 * interaction, because it sets the lateinit host and listener, fills a three-column grid of menu
 * items and sends the starting brush state. Taps on grid items arrive through drawCallback, which
 * switches between brush, eraser and a color panel that slides in from the bottom of the
 * AnimatedViewHost. The size SeekBar and done button are looked up in the inflated layout root.
 */
package com.obvador.familyphoto.ui.customview.adjust

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvador.familyphoto.R
import com.obvador.familyphoto.ViewIds
import com.obvador.familyphoto.data.model.brush.BrushConfig
import com.obvador.familyphoto.data.model.brush.ColorState
import com.obvador.familyphoto.data.model.brush.EditTool
import com.obvador.familyphoto.data.model.brush.ImagePath
import com.obvador.familyphoto.data.model.brush.ShapePath
import com.obvador.familyphoto.data.model.`object`.model.DrawNavigateModel
import com.obvador.familyphoto.data.model.`object`.model.DrawNavigateType
import com.obvador.familyphoto.databinding.LayoutCustomDrawBinding
import com.obvador.familyphoto.dialog.AnimatedViewHost
import com.obvador.familyphoto.ui.customview.adjust.listener.NavigateListener
import com.obvador.familyphoto.ui.customview.adjust.draw.DrawUIType
import com.obvador.familyphoto.ui.customview.bottombar.adapter.BottomDrawAdapter
import com.obvador.familyphoto.ui.screen.frame.listener.FrameListener
import com.obvador.familyphoto.utils.frameassets.EditorMenus

class BrushPanelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : BaseBindingView<DrawNavigateModel, LayoutCustomDrawBinding>(context, attrs, defStyle) {

    /**
     * Changed in place, and every onFrameChanged call passes this same instance, so receivers
     * holding it also see later edits.
     */
    val brushObject = BrushConfig(EditTool.BRUSH, ImagePath(""), ShapePath("", null), ColorState(Color.BLACK), 25f, 1f)

    /**
     * Built on the first COLOR tap. Its color callback forces brush mode, so picking a color while
     * erasing switches back to drawing. Its close callback detaches it from the host.
     */
    private val colorsView: ColorAdjustView by lazy {
        ColorAdjustView(context).apply {
            setUpColorList()
            colorChange = { com, op ->
                brushObject.drawType = EditTool.BRUSH
                brushObject.colorObject = com
                brushObject.opacityBrush = op
                drawCallbackMain.onFrameChanged(brushObject)
            }
            closeColorView = {
                navigate.removeViewBottom(colorsView)
            }
        }
    }

    private val sbStrength: SeekBar by lazy {
        controlsContainer.root.findViewById(ViewIds.sb_strength)
    }

    private val saveButton: ImageView by lazy {
        controlsContainer.root.findViewById(ViewIds.iv_done)
    }


    /**
     * These three are assigned only in bindDrawUi. A tap or a user drag of the seek bar before
     * that call throws UninitializedPropertyAccessException.
     */
    lateinit var navigate: AnimatedViewHost
    lateinit var listFunction: List<DrawNavigateModel>
    lateinit var drawCallbackMain:FrameListener
    var currentDrawModel: DrawNavigateModel? = null
    val drawCallback: NavigateListener by lazy {
        object : NavigateListener {
            override fun onDrawAction(drawModel: DrawNavigateModel) {
                currentDrawModel = drawModel
                // Each tap is stored in currentDrawModel, including types that fall into the empty
                // else branch and change nothing else.
                when (drawModel.type) {
                    DrawNavigateType.PEN -> {
                        brushObject.drawType = EditTool.BRUSH
                        sbStrength.visibility = View.VISIBLE
                        drawCallbackMain.onFrameChanged(brushObject)
                    }

                    DrawNavigateType.ERASER -> {
                        brushObject.drawType = EditTool.ERASER
                        sbStrength.visibility = View.VISIBLE
                        drawCallbackMain.onFrameChanged(brushObject)

                    }

                    // Hides the size bar while the color panel is open. PEN and ERASER make it
                    // visible again.
                    DrawNavigateType.COLOR -> {
                        brushObject.drawType = EditTool.BRUSH

                        drawCallbackMain.onFrameChanged(brushObject)
                        navigate.addViewFromBottom(colorsView, true)
                        sbStrength.visibility = View.GONE
                    }

                    else -> {
                    }
                }

            }
        }
    }

    private val drawAdapter: BottomDrawAdapter by lazy { BottomDrawAdapter(context, drawCallback) }

    val rv_bottom: RecyclerView by lazy { controlsContainer.root.findViewById(R.id.lv_draw) }

    override fun getLayoutRes(): Int = R.layout.layout_custom_draw

    @SuppressLint("HandlerLeak")
    override fun getMHandler(): Handler {
        // A Handler built without a Looper binds to the calling thread's looper. Messages sent to
        // it are dropped unhandled.
        return object : Handler() {
            override fun handleMessage(msg: Message) {

            }

        }
    }

    init {

        // Attaches the inflated layout so that it fills this view.
        addView(controlsContainer.root, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

        sbStrength.visibility = View.VISIBLE
        sbStrength.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(s: SeekBar, progress: Int, fromUser: Boolean) {
                // Only drags by the user update the brush. Setting progress from code in
                // showStrengthProgress sends nothing. For example, dragging to 40 sets sizeBrush
                // to 40f and sends one update.
                if (fromUser) {
                    brushObject.sizeBrush = progress.toFloat()
                    drawCallbackMain.onFrameChanged(brushObject)
                }
            }

            override fun onStartTrackingTouch(s: SeekBar) {
            }

            override fun onStopTrackingTouch(s: SeekBar) {
            }
        })
    }



    private fun showStrengthProgress(progress: Float) {
        sbStrength.visibility = View.VISIBLE
        // toInt truncates toward zero, so 25.7f shows as 25.
        sbStrength.progress = progress.toInt()
    }

    private fun onSaveClicked(view: View) {
        drawCallbackMain.onDismiss()
    }

    fun bindDrawUi(callback: FrameListener, navigate: AnimatedViewHost, drawUIType: DrawUIType){
        this.navigate = navigate
        this.drawCallbackMain = callback
        saveButton.setOnClickListener{
            onSaveClicked(it)
        }
        // The menu items depend on drawUIType. The adapter is refreshed after its list is
        // replaced.
        this.listFunction = EditorMenus.getDrawItems(context, drawUIType)
        drawAdapter.items = listFunction
        rv_bottom.layoutManager = GridLayoutManager(context, 3)
        rv_bottom.adapter = drawAdapter
        drawAdapter.notifyDataSetChanged()
        showStrengthProgress(brushObject.sizeBrush)
        // Each bind resets the tool to brush, even if eraser was chosen before. The listener is
        // then sent the state and enabled.
        brushObject.drawType = EditTool.BRUSH
        sbStrength.visibility = View.VISIBLE
        drawCallbackMain.onFrameChanged(brushObject)
        drawCallbackMain.onEnabled(true)

    }
}
