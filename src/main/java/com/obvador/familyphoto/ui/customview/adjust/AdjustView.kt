/*
 * Hosts the adjust controls: a horizontal menu of adjust items, a strength seek bar, a save button
 * and a lazily built tint panel. bind has to run first. It wires the save button, loads the menu
 * items, stores the adjustable views and starts selectAdjustable in for-all mode. A menu pick goes
 * through AdjustCallbackImpl, which sets currentAdjustModel and shows the bar. Dragging the bar
 * writes straight into the matching property delegate of one view or of every listed view, and
 * releasing it reports the final value through adjustCallbackMain, which must be assigned before
 * any callback fires.
 */
package com.obvador.familyphoto.ui.customview.adjust

import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvador.familyphoto.R
import com.obvador.familyphoto.ViewIds
import com.obvador.familyphoto.data.model.`object`.model.AdjustItem
import com.obvador.familyphoto.data.model.`object`.model.FilterType
import com.obvador.familyphoto.databinding.AdjustBlendBinding
import com.obvador.familyphoto.ui.customview.bottombar.adapter.AdjustAdapter
import com.obvador.familyphoto.ui.customview.adjust.listener.AdjustListener
import com.obvador.familyphoto.ui.customview.template.range.AdjustableView
import com.obvador.familyphoto.ui.screen.frame.listener.FrameActionListener
import com.obvador.familyphoto.utils.frameassets.EditorMenus
import kotlin.reflect.KProperty
import kotlin.jvm.JvmOverloads
import unnamed.setGone

class AdjustView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseBindingView<AdjustItem, AdjustBlendBinding>(
    context, attributeSet, defStyleAttr
) {

    /**
     * Read through isForAll and written by setForAll; selectAdjustable also overwrites it.
     */
    private var forAll: Boolean = false
    lateinit var adjustableView: AdjustableView
    var currentAdjustModel: AdjustItem? = null
    /**
     * Passed as the KProperty argument whenever a delegate's setValue is called directly.
     */
    private lateinit var fakeProperty: KProperty<*>
    lateinit var adjustCallbackMain: FrameActionListener
    lateinit var listFunction: List<AdjustItem>
    var listAdjustable: MutableList<AdjustableView>? = null
    var mCurrentAdjust: AdjustItem? = null


    /**
     * The control lookups are lazy, so each one resolves on first access inside the layout that
     * init has already added.
     */
    internal val sbStrength by lazy {
        controlsContainer.root.findViewById<SeekBar>(ViewIds.sb_strength)
    }

    private val saveButton by lazy {
        controlsContainer.root.findViewById<ImageView>(ViewIds.iv_done)
    }

    internal val adjustTintView by lazy {
        AdjustTintView(context).apply {
            bottomCallback = TintViewCallback(this@AdjustView)
        }
    }

    private val adjustAdapter by lazy {
        AdjustAdapter(context, adjustCallback)
    }

    /**
     * The adapter takes this callback, so AdjustCallbackImpl is created the first time the adapter
     * is touched.
     */
    val adjustCallback: AdjustListener by lazy {
        AdjustCallbackImpl(this,context)
    }

    val rv_bottom by lazy {
        controlsContainer.root.findViewById<RecyclerView>(R.id.lv_adjust)
    }


    init {
        addView(controlsContainer.root, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        sbStrength.visibility = VISIBLE
    }

    override fun getLayoutRes(): Int = R.layout.layout_custom_adjust

    companion object {
        private const val DO_UPDATE_TEXT = 0
    }

    /**
     * A new Handler is built on each call; the DO_UPDATE_TEXT message only forces the adapter into
     * existence.
     */
    override fun getMHandler(): Handler = object : Handler() {
            override fun handleMessage(message: Message) {
                if (message.what == DO_UPDATE_TEXT) {
                    // Only makes sure the adapter has been created
                    adjustAdapter
                }
            }
        }

    fun bind(
        adjustable: AdjustableView,
        adjustables: MutableList<AdjustableView>,
    ) {
        saveButton.setOnClickListener { view ->
            onSaveClicked(view)
        }
        listFunction = EditorMenus.getAdjustItems(context)
        adjustAdapter.run {
            items = listFunction
        }
        rv_bottom.run {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = adjustAdapter
        }
        // A full refresh is used because the item list is replaced as a whole.
        adjustAdapter.notifyDataSetChanged()
        listAdjustable = adjustables
        // Always starts in for-all mode.
        selectAdjustable(adjustable, true)
    }

    private fun onSaveClicked(view: View) {
        adjustCallbackMain.onSelect(currentAdjustModel)
    }

    fun isForAll(): Boolean {
        return forAll
    }

    fun setForAll(forAll: Boolean) {
        this.forAll = forAll
    }

    internal fun showStrength(progress: Int) {
        sbStrength.setVisibility(VISIBLE)
        sbStrength.setProgress(progress)
    }

    fun clearViews() {
        removeAllViews()
    }

    /**
     * Replaces the render callback with a logging no-op and installs a fresh seek bar listener. It
     * then hides the bar and moves the menu selection back to the first item.
     */
    fun selectAdjustable(adjustable: AdjustableView, isForAll: Boolean) {
        forAll = isForAll
        adjustableView = adjustable
        adjustableView.renderCallback = NoOpRenderCallback
        fakeProperty = this::adjustableView
        // Reassigned inside the for-all loop, so after a for-all drag it holds the delegates of
        // the last listed view.
        var propertyDelegates = adjustableView.allPropertyDelegates
        sbStrength.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // Only user drags write values, so setProgress from showStrength never writes
                    // back; DEFAULT has no strength and drags are ignored.
                    if (currentAdjustModel?.adjustType != FilterType.DEFAULT) {
                        // This is the parameter captured when the listener was installed, so a
                        // later setForAll does not change which branch runs.
                        if (isForAll) {
                            listAdjustable?.forEach { otherAdjustableView: AdjustableView ->
                                propertyDelegates = otherAdjustableView.allPropertyDelegates
                                // The delegate index is the filter type's mode, or 0 when nothing
                                // is selected; a type with mode 3 and progress 70 writes 70 into
                                // delegate 3 of each view.
                                propertyDelegates[currentAdjustModel?.adjustType?.mode ?: 0].run {
                                    setValue(otherAdjustableView, fakeProperty, progress)
                                }
                            }
                        } else {
                            propertyDelegates[currentAdjustModel?.adjustType?.mode ?: 0].run {
                                setValue(adjustableView, fakeProperty, progress)
                            }
                        }
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            // Only the value at release is reported, always with segment 0, rather than every step
            // of the drag.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                Log.d("DEV", "onStopTrackingTouch: ${currentAdjustModel?.adjustType}")
                currentAdjustModel?.let {
                    adjustCallbackMain.onReplace(seekBar?.progress ?: 0, it, 0)
                }
            }
        })
        // The bar stays hidden until a strength item is picked and showStrength makes it visible.
        sbStrength.setGone()
        adjustAdapter.selectedPosition = 0
        adjustAdapter.notifyDataSetChanged()
        rv_bottom.smoothScrollToPosition(0)
    }
}
