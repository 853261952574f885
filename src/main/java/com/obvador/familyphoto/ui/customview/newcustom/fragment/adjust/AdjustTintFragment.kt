/*
 * Shows a segment selector and a seekbar that together choose a tint and its strength, and
 * forwards the choices to a BottomCallback as highlight or shadow updates. newInstance stores the
 * starting progress and the tint model in the arguments, and initView reads them back and wires
 * the views. Segment 0 means no tint: it disables the seekbar and calls reset. Any other segment
 * enables the seekbar at 50 and sends that value at once. Releasing the seekbar sends the current
 * progress. bottomCallback is lateinit, so bindCallback must run before any of these events reach
 * it.
 */
package com.obvador.familyphoto.ui.customview.newcustom.fragment.adjust

import android.os.Bundle
import android.widget.SeekBar
import android.widget.TextView

import com.obvador.familyphoto.R
import com.obvador.familyphoto.ViewIds
import com.obvador.familyphoto.ui.customview.adjust.listener.BottomCallback
import com.obvador.familyphoto.base.BaseViewModelFragment
import com.obvador.familyphoto.data.model.`object`.model.AdjustTab
import com.obvador.familyphoto.databinding.FragmentAdjustTintBinding
import com.obvador.familyphoto.ui.customview.SegmentedView
import com.obvador.familyphoto.utils.frameassets.FrameAssets
import com.obvador.familyphoto.utils.putEnum

import org.koin.androidx.viewmodel.ext.android.viewModel

open class AdjustTintFragment : BaseViewModelFragment<FragmentAdjustTintBinding, AdjustTintViewModel>() {
  private var initialProgress = 0
  lateinit var adjustTintModel: AdjustTab
  lateinit var bottomCallback: BottomCallback
  override fun getLayoutId(): Int = R.layout.fragment_bottom_adjust_tint

  override val viewModel: AdjustTintViewModel by viewModel()

  override fun initView() {
    // If there are no arguments or the key is missing, the progress is 0.
    initialProgress = arguments?.getInt("bundle-seekbar-value", 0) ?: 0
    // The tint model is stored as its ordinal; a negative value falls back to HIGHLIGHT.
    adjustTintModel = arguments?.getInt("bundle-tint-model")?.let {
      if (it >= 0) AdjustTab.values()[it] else AdjustTab.HIGHLIGHT
    } ?: AdjustTab.HIGHLIGHT
    view!!.findViewById<SeekBar>(ViewIds.seekbar_tint).progress = initialProgress
    setTintList(FrameAssets.getColorPalette())
    // Stays disabled until a segment other than 0 is selected.
    view!!.findViewById<SeekBar>(ViewIds.seekbar_tint).isEnabled = false
    view!!.findViewById<SeekBar>(ViewIds.seekbar_tint).setOnSeekBarChangeListener(object :
      SeekBar.OnSeekBarChangeListener {
      override fun onProgressChanged(
        seekBar: SeekBar,
        progress: Int,
        fromUser: Boolean
      ) {
        // Runs for changes made in code as well, so setting progress to 50 also updates the label.
        view!!.findViewById<TextView>(ViewIds.txt_progress_inner).text = seekBar.progress.toString()
      }

      override fun onStartTrackingTouch(seekBar: SeekBar) {
      }

      override fun onStopTrackingTouch(seekBar: SeekBar) {
        view!!.findViewById<SegmentedView>(ViewIds.segmentViewText).selectTab.apply {
          // While segment 0 is selected, releasing the seekbar sends nothing. Tint models other
          // than HIGHLIGHT and SHADOW are also ignored.
          if (this != 0) when (adjustTintModel) {
            AdjustTab.HIGHLIGHT -> {
              bottomCallback.updateHighlight(this, seekBar.progress)
            }
            AdjustTab.SHADOW -> {
              bottomCallback.updateShadow(this, seekBar.progress)
            }
            else -> {
            }
          }
        }
      }

    })
    view!!.findViewById<SegmentedView>(ViewIds.segmentViewText).setSegmentedViewOnSelect {
      if (it == 0) {
        view!!.findViewById<TextView>(ViewIds.txt_progress_inner).text = "0"
        view!!.findViewById<SeekBar>(ViewIds.seekbar_tint).isEnabled = false
        bottomCallback.reset()
      } else {
        // Each time a segment is selected, the strength goes back to 50. For example, selecting
        // segment 2 in HIGHLIGHT mode calls updateHighlight(2, 50) through applyTint.
        view!!.findViewById<SeekBar>(ViewIds.seekbar_tint).progress = 50
        view!!.findViewById<TextView>(ViewIds.txt_progress_inner).text = ("50")
        view!!.findViewById<SeekBar>(ViewIds.seekbar_tint).isEnabled = true
        applyTint(it)
      }
    }
    // The fragment starts with segment 0 selected, which means no tint.
    view!!.findViewById<SegmentedView>(ViewIds.segmentViewText).selectTab = 0
  }

  override fun initData() {
  }


  /**
   * Sends the default strength of 50 for the newly selected segment to the update method that
   * matches the tint model.
   */
  private fun applyTint(segment: Int) {
    when (adjustTintModel) {
      AdjustTab.HIGHLIGHT -> {
        bottomCallback.updateHighlight(segment, 50)
      }
      AdjustTab.SHADOW -> {
        bottomCallback.updateShadow(segment, 50)
      }
      else -> {
      }
    }
  }

  fun setTintList(tintValues: List<FloatArray>) {
  }

  fun bindCallback(callback: BottomCallback) {
    this.bottomCallback = callback
  }

  companion object Factory {
    /**
     * initView reads back both values, using the same keys.
     */
    fun newInstance(seekbarValue: Int,adjustTintModel: AdjustTab): AdjustTintFragment {
      return AdjustTintFragment().apply {
        arguments = Bundle().apply {
          putInt("bundle-seekbar-value", seekbarValue)
          putEnum(this, "bundle-tint-model", adjustTintModel)
        }
      }
    }
  }
}
