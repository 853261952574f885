/*
 * Turns a seek bar and several buttons into rotation commands sent to rotateCallbackMain, a
 * ZoomListener. After setupListeners runs, the buttons send fixed 90-degree turns or reset
 * requests. The seek bar sends relative turns worked out from mSavedRotate, which holds the angle
 * of the bar's last position. The bar's neutral position is progress 50, which matches the
 * starting saved angle of 25.
 */
package com.obvador.familyphoto.ui.customview.adjust

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.obvador.familyphoto.R
import com.obvador.familyphoto.ViewIds
import com.obvador.familyphoto.data.model.`object`.model.RotationState
import com.obvador.familyphoto.databinding.PanelBaseBinding
import com.obvador.familyphoto.ui.screen.frame.listener.ZoomListener
import com.library.photo.frame.customview.imagezoom.TransformType

@Suppress("DEPRECATION")
class RotateView
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    BaseBindingView<RotationState, PanelBaseBinding>(context, attrs, defStyleAttr) {

    override fun getLayoutRes(): Int {
        return R.layout.layout_custom_rotate
    }

    override fun getMHandler(): Handler? {
        return null
    }

    // Must be assigned before any handler set up in setupListeners fires, since reading an
    // unassigned lateinit property throws UninitializedPropertyAccessException.
    lateinit var rotateCallbackMain: ZoomListener

    var mCurrentRotate: RotationState = RotationState(0F)
    // Starts at 25 so that progress 50 gives a zero delta (50 / 2 - 25 = 0). The reset buttons
    // move the bar back to that point.
    var mSavedRotate: RotationState = RotationState(25F)

    private val saveButton: ImageView by lazy {
        controlsContainer.root.findViewById(ViewIds.iv_done)
    }

    init {
        this.addView(controlsContainer.root, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    fun setupListeners() {
        saveButton.setOnClickListener { rotateCallbackMain.onZoomEnd() }

        findViewById<TextView>(ViewIds.text_reset).setOnClickListener {
            // Moving the bar back to 50 runs onProgressChanged, which rotates by the difference
            // back to 25 degrees before onZoomStart is called.
            findViewById<SeekBar>(ViewIds.sb_strength).progress = 50
            rotateCallbackMain.onZoomStart()
        }

        findViewById<ImageView>(ViewIds.iv_reset).setOnClickListener {
            findViewById<SeekBar>(ViewIds.sb_strength).progress = 50
            rotateCallbackMain.onZoomStart()
        }

        // Unlike text_rotate90, this turns 90 degrees without first moving the bar back to
        // neutral.
        findViewById<ImageView>(ViewIds.iv_rotate).setOnClickListener {
            rotateCallbackMain.onZoom(90F, TransformType.ROTATE90)
        }

        findViewById<TextView>(ViewIds.text_rotate90).setOnClickListener {
            findViewById<SeekBar>(ViewIds.sb_strength).progress = 50
            rotateCallbackMain.onZoom(90F, TransformType.ROTATE90)
        }

        // Set before the listener is attached, so this starting position sends no rotation.
        findViewById<SeekBar>(ViewIds.sb_strength).progress = 50

        // The seek bar maps progress to half its value in degrees; only the change since the last position is applied
        findViewById<SeekBar>(ViewIds.sb_strength).setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                // Also fires for changes made in code, because fromUser is not checked. Example:
                // moving from 50 to 70 sends 70 / 2 - 25 = 10 degrees and stores 35, and moving
                // back to 50 then sends -10.
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    rotateCallbackMain.onZoom(
                        progress / 2f - mSavedRotate.rotateAngle,
                        TransformType.ROTATE
                    )
                    mSavedRotate.rotateAngle = progress / 2f
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {}

                override fun onStopTrackingTouch(seekBar: SeekBar?) {}
            }
        )
    }
}
