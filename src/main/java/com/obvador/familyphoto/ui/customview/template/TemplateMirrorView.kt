/*
 * Lays out a mirror collage from percent-based slot data and routes touches to the selected mirror
 * image. bindFrames must run first: it rebuilds every child, wrapping each MirrorImageView in a
 * new FrameLayout. Each frame is sized by its slot's width and height percentages and pinned at
 * start and top to guidelines placed at marginLeft and marginTop percent. Tapping a frame makes
 * its index current and reports it through selectFrameListener. onTouch forwards each touch this
 * layout receives to the mask at that index.
 */
package com.obvador.familyphoto.ui.customview.template

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Guideline

import com.obvador.familyphoto.base.BaseStatefulActivity
import com.obvador.familyphoto.base.PhotoEditViewModel
import com.obvador.familyphoto.data.model.SubFrameItem
import com.obvador.familyphoto.data.model.`object`.model.MirrorOption
import com.obvador.familyphoto.ui.screen.multiselector.ScreenType

import kotlin.jvm.JvmOverloads

/**
 * Mirror collage layout that places one frame per sub item, each holding a mirror mask,
 * sized and positioned by percentages of this layout.
 */
class TemplateMirrorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), View.OnTouchListener {
    /**
     * Set from the context in bindFrames; viewModel reads it lazily.
     */
    var tlActivity: BaseStatefulActivity<*, *>? = null
    var indexCurrent: Int = 0
    var indexLastChoose: Int = 0
    /**
     * Holds the last frame's generated id once a bind has created a frame, and stays 0 until then.
     */
    var idFrame: Int = 0
    lateinit var listMask: List<MirrorImageView>
    var selectFrameListener: (Int) -> Unit = {}
    /**
     * Resolved once on first access and then cached, so reading it before bindFrames sets
     * tlActivity keeps null for the life of this view.
     */
    val viewModel: PhotoEditViewModel? by lazy { tlActivity?.getViewModel() }

    var listMaskItem: MutableList<MirrorImageView> = ArrayList()
    var mSubItems: MutableList<SubFrameItem> = ArrayList()
    var listFrame: MutableList<FrameLayout> = ArrayList()
    var screenType = ScreenType.FRAME

    /**
     * Never intercepts, so taps reach the frames' click listeners.
     */
    override fun onInterceptTouchEvent(motionEvent: MotionEvent): Boolean {
        return false
    }

    /**
     * Consumes every event and hands it to the current mask; indexCurrent must lie within
     * listMask.
     */
    override fun onTouch(view: View?, event: MotionEvent): Boolean {
        listMask[indexCurrent].onTouchEvent(event)
        return true
    }


    /*
  slot{width%,height%,marginLeft, marginTop}
   */
    fun bindFrames(
        context: Context,
        listSubItem: List<SubFrameItem>,
        listMask: List<MirrorImageView>,
        mirrorModel: MirrorOption
    ) {
        // The context must be a BaseStatefulActivity, otherwise this cast throws
        // ClassCastException.
        tlActivity = context as BaseStatefulActivity<*, *>
        this.listMask = listMask
        listMaskItem.clear()
        listFrame.clear()
        mSubItems.clear()
        this.removeAllViews()
        // indexCurrent is reset only when an earlier bind left idFrame set; on the first bind it
        // keeps its value.
        if (idFrame != 0) {
            removeAllViews()
            indexCurrent = 0
        }

        mSubItems = listSubItem.toMutableList()
        listSubItem.forEachIndexed { index, slotItem ->
            val mask = listMask[index]
            mask.id = generateViewId()
            mask.setScaleEnabled(false)
            mask.directionType =mirrorModel.directionType
            val frame = FrameLayout(context)
            frame.id = generateViewId()
            frame.addView(mask)
            idFrame = frame.id

            // Cloned from the layout's current constraints, so frames placed in earlier iterations
            // keep theirs when applyTo runs.
            val constraintSet = ConstraintSet()
            constraintSet.clone(this)
            // index is captured per slot, so each frame selects its own position.
            frame.setOnClickListener {
                indexCurrent = index
                selectFrameListener.invoke(indexCurrent)

            }
            addView(frame)

            //lay out
            constraintSet.constrainPercentHeight(frame.id, slotItem.height / 100f)
            constraintSet.constrainPercentWidth(
                frame.id, slotItem.width/ 100f
            )
            val verticalGuideLineCreated = createGuideline(context, ConstraintLayout.LayoutParams.VERTICAL)
            val hoizontalGuideLineCreated = createGuideline(context, ConstraintLayout.LayoutParams.HORIZONTAL)
            addView(verticalGuideLineCreated)

            addView(hoizontalGuideLineCreated)
            // With marginLeft 25 and marginTop 10, the frame's top-start corner sits 25% across
            // and 10% down this layout.
            verticalGuideLineCreated.setGuidelinePercent(slotItem.marginLeft / 100f)
            hoizontalGuideLineCreated.setGuidelinePercent(slotItem.marginTop / 100f)


            constraintSet.connect(
                frame.id,
                ConstraintSet.START,
                verticalGuideLineCreated.id,
                ConstraintSet.START,
                0
            )
            constraintSet.connect(
                frame.id,
                ConstraintSet.TOP,
                hoizontalGuideLineCreated.id,
                ConstraintSet.TOP,
                0
            )

            // Applied inside the loop, after the frame and its guidelines have been added.
            constraintSet.applyTo(this)

            listMaskItem.add(mask)
            listFrame.add(frame)
        }
        // Registered only here, so onTouch cannot run before this call has set listMask.
        setOnTouchListener(this)
    }

    fun changeScreenType(mScreenType: ScreenType) {
        screenType = mScreenType
    }
    /**
     * The id must exist before connect refers to it. The orientation in the layout params decides
     * whether setGuidelinePercent measures across the width or down the height.
     */
    private fun createGuideline(context: Context, orientation: Int): Guideline {
        val guideLine = Guideline(context)
        guideLine.id = generateViewId()
        val params = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
        params.orientation = orientation
        guideLine.layoutParams = params
        return guideLine
    }

    /**
     * Uses the display's pixel width, not this layout's width, so a slot width of 100 yields the
     * full display width. indexCurrent must lie within mSubItems.
     */
    fun getWidthCurrentSize(): Float {
        val screenWidth = context.resources.displayMetrics.widthPixels
        return mSubItems[indexCurrent]
            .width / 100 * screenWidth
    }

}
