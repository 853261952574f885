/*
 * Lays out a set of photo frames from percentage-based sub-frame items, each frame a FrameLayout
 * holding a touch mask, an add button and a selection border. setupFrames must run first: it fills
 * parallel lists (masks, borders, add buttons, frames, sub items) that share one index per frame,
 * and every other method reads them through indexCurrent. Clicks on a frame or its add button set
 * indexCurrent and call the listener lambdas, while touches left over by the children go to the
 * mask at indexCurrent. Bitmaps arrive through applyBitmaps, setMaskBitmaps and setFrameBitmap,
 * and the nested callback lets an editor act on the current frame and dispatch its index to the
 * ViewModel.
 */
package com.obvador.familyphoto.ui.customview.template

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.TransitionDrawable
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import com.obvador.familyphoto.R
import com.obvador.familyphoto.base.PhotoEditViewModel
import com.obvador.familyphoto.base.BaseStatefulActivity
import com.obvador.familyphoto.data.model.SubFrameItem
import com.obvador.familyphoto.ui.screen.frame.IndexFrameState
import com.obvador.familyphoto.ui.screen.frame.listener.FrameEditListener
import com.obvador.familyphoto.ui.screen.multiselector.ScreenType
import com.obvador.familyphoto.utils.dispatchState
import com.obvador.familyphoto.utils.BindingAdapters
import com.library.photo.frame.customview.imagezoom.ImageZoomTypes
import com.library.photo.frame.customview.imagezoom.TransformType
import unnamed.setInvisible

/**
 * The view is its own OnTouchListener, registered at the end of setupFrames, so whole-view touches
 * reach onTouch.
 */
class TemplateFrameView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), View.OnTouchListener {


    // Cached activity reference for accessing ViewModel
    var tlActivity: BaseStatefulActivity<*, *>? = null

    // ViewModel instance cached
    val viewModel: PhotoEditViewModel? by lazy {
        // Kotlin's lazy keeps the first result, including null, so a later change to tlActivity is
        // not seen here.
        tlActivity?.getViewModel()
    }

    // Interactive elements per frame
    lateinit var listMask: List<ImageViewTouchFrame>
    /**
     * These four lists and mSubItems are parallel: the same index always means the same sub-frame,
     * in the order of the items given to setupFrames.
     */
    var listMaskItem: MutableList<ImageViewTouchFrame> = ArrayList()
    var listFrame: MutableList<FrameLayout> = ArrayList()
    var listBorderSelected: MutableList<ImageView> = ArrayList()
    var listButtonAddImage: MutableList<ImageView> = ArrayList()
    /**
     * Its size is the frame count used by getSubItemCount, and its width and height percentages
     * feed the size getters.
     */
    var mSubItems: MutableList<SubFrameItem> = ArrayList()

    var indexCurrent = 0            // Currently selected frame index
    var indexLastChoose = 0         // Previously selected frame index
    /**
     * Called with the frame index when that frame's add button is tapped; the default does
     * nothing.
     */
    var addFrameListener: (Int) -> Unit = {}
    /**
     * Called with the new indexCurrent when a frame container is tapped; the default does nothing.
     */
    var selectFrameListener: (Int) -> Unit = {}
    /**
     * Only ScreenType.FRAME makes setFrameBitmap move the selection border to the frame that got a
     * bitmap.
     */
    var screenType: ScreenType = ScreenType.FRAME

    /**
     * Created on first use and bound to this view, so every callback acts on this view's lists and
     * indexCurrent.
     */
    val callbackTV: FrameEditListener by lazy {
        TemplateFrameCallback(this)
    }
    /**
     * Holds the id of the last frame container built; generated view ids are nonzero, so a nonzero
     * value means setupFrames has built frames before.
     */
    var idFrame = 0

    /** Builds the frames, masks and guidelines from the sub-frame items. */
    fun setupFrames(context: Context, listSubItem: List<SubFrameItem>, listMask: List<ImageViewTouchFrame>) {
        // The context must be a BaseStatefulActivity, or this cast throws ClassCastException. It also
        // has to run before viewModel is first read.
        tlActivity = context as BaseStatefulActivity<*, *>
        // Kept for onTouch; the loop below reads listMask[index] for each sub item, so it needs at
        // least as many masks as items, or it throws IndexOutOfBoundsException.
        this.listMask = listMask

        // Clear previous state
        listMaskItem.clear()
        listFrame.clear()
        listButtonAddImage.clear()
        listBorderSelected.clear()
        mSubItems.clear()
        // Drops the previous frames and guidelines so a rebuild does not stack new frames on old
        // ones.
        removeAllViews()

        // On a rebuild, indexCurrent and indexLastChoose go back to 0 so they cannot point past a
        // shorter new list.
        if (this.idFrame != 0) {
            removeAllViews()
            indexCurrent = 0
            indexLastChoose = 0
        }

        // A new list, so later changes to the caller's list do not change the frame count.
        mSubItems = listSubItem.toMutableList()
        // Generate views for each sub-frame
        listSubItem.forEachIndexed { index, subFrameItem ->
            // Button to add image to frame
            val addBtn = ImageView(context).apply {
                id = View.generateViewId()
                setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_add_frame))
                scaleType = ImageView.ScaleType.CENTER_INSIDE
                setMaxHeight(30)
                setMaxWidth(30)
            }

            // Border to highlight selected frame
            val borderSelected = ImageView(context).apply {
                id = View.generateViewId()
                setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_edit_frame))
                scaleType = ImageView.ScaleType.CENTER_INSIDE
                setMaxHeight(30)
                setMaxWidth(30)
            }

            // Actual mask image view for image drawing
            val subItem = listMask[index].apply {
                // The mask gets a fresh id, replacing any it had, because the containers are
                // placed by id.
                id = View.generateViewId()
            }

            // Container layout for mask, button, and border
            val subLayout = FrameLayout(context).apply {
                // Must stay a TransitionDrawable: onAddFrameClicked casts it and would throw
                // otherwise.
                background = ContextCompat.getDrawable(context, R.drawable.transition_frame)
                id = View.generateViewId()
                addView(subItem)
                addView(addBtn)
                addView(borderSelected)
                // Inside this apply, id is the FrameLayout's, so after the loop idFrame holds the
                // last frame's id.
                idFrame = id
            }

            val constraintSet = ConstraintSet().apply {
                // Cloned from the layout as it stands, so constraints of frames added in earlier
                // passes survive when applyTo runs.
                clone(this@TemplateFrameView)
            }

            subLayout.setOnClickListener { onFrameClicked(this, index, it) }
            // Add frame and guidelines to main layout
            addView(subLayout)
            // Sizes are percent of the parent: a height of 50 and a width of 25 give a frame half
            // as tall and a quarter as wide as this view.
            constraintSet.constrainPercentHeight(subLayout.id, subFrameItem.height / 100f)
            constraintSet.constrainPercentWidth(subLayout.id, subFrameItem.width / 100f)

            val guideVertical = createGuideline(context, ConstraintLayout.LayoutParams.VERTICAL)
            val guideHorizontal = createGuideline(context, ConstraintLayout.LayoutParams.HORIZONTAL)

            addView(guideVertical)
            addView(guideHorizontal)

            // Margins become guideline positions, so a marginLeft of 25 and a marginTop of 50 put
            // the frame's left edge at 25% of the width and its top at 50% of the height.
            guideVertical.setGuidelinePercent(subFrameItem.marginLeft / 100f)
            guideHorizontal.setGuidelinePercent(subFrameItem.marginTop / 100f)

            // Only start and top are tied to the guidelines, so the frame's size comes from the
            // percent constraints alone.
            constraintSet.connect(subLayout.id, ConstraintSet.START, guideVertical.id, ConstraintSet.START, 0)
            constraintSet.connect(subLayout.id, ConstraintSet.TOP, guideHorizontal.id, ConstraintSet.TOP, 0)
            constraintSet.applyTo(this)

            // Apply match_parent dimensions to child views
            addBtn.layoutParams.apply {
                height = ViewGroup.LayoutParams.MATCH_PARENT
                width = ViewGroup.LayoutParams.MATCH_PARENT
            }

            borderSelected.layoutParams.apply {
                height = ViewGroup.LayoutParams.MATCH_PARENT
                width = ViewGroup.LayoutParams.MATCH_PARENT
            }

            listMaskItem.add(subItem)
            listBorderSelected.add(borderSelected)
            listButtonAddImage.add(addBtn)
            // Borders start hidden; switchToIndex and showCurrentBorder show them.
            borderSelected.visibility = View.INVISIBLE
            listFrame.add(subLayout)

            // Set click listener for add button
            BindingAdapters.bindSafeClick(addBtn) { onAddFrameClicked(subLayout, this, index, addBtn) }
        }
        // Enable touch interaction
        setOnTouchListener(this)
    }


    /**
     * Only moves indexCurrent; the border is moved by switchToIndex, not here.
     */
    private fun onFrameClicked(templateView: TemplateFrameView, index: Int, view: View) {
        templateView.indexCurrent = index
        templateView.selectFrameListener.invoke(indexCurrent)
    }

    private fun onAddFrameClicked(subLayout: FrameLayout, templateView: TemplateFrameView, index: Int, view: View) {
        val transitionDrawable = subLayout.background as TransitionDrawable
        // Runs the frame background's transition forward and then back, each with a 100 ms
        // duration, before reporting the index.
        transitionDrawable.startTransition(100)
        transitionDrawable.reverseTransition(100)
        templateView.indexCurrent = index
        templateView.addFrameListener.invoke(index)
    }

    /**
     * With withIndex, bitmap i goes to mask i, skipping nulls and indexes at or past the frame
     * count: [a, null, b] fills masks 0 and 2. Without it, each non-null bitmap goes to the
     * current mask, so only the last one stays.
     */
    fun applyBitmaps(listBitmap: List<Bitmap?>, withIndex: Boolean) {
        if (withIndex) {
            listBitmap.forEachIndexed { index, bitmap ->
                if (bitmap != null && index < getSubItemCount()) {
                    // The mask's current matrix and scale limits are read first and passed back in
                    // with the new bitmap.
                    val displayMatrix = listMaskItem[index].displayMatrix
                    val minScale = listMaskItem[index].minScale
                    val maxScale = listMaskItem[index].maxScale
                    listBorderSelected[index].visibility = View.INVISIBLE
                    listMaskItem[index].visibility = View.VISIBLE
                    listMaskItem[index].setImageBitmapWithMatrix(
                        bitmap,
                        displayMatrix,
                        minScale,
                        maxScale
                    )
                }
            }
        } else {
            listBitmap.forEach {
                if (it != null) {
                    val displayMatrix = listMaskItem[indexCurrent].displayMatrix
                    val minScale = listMaskItem[indexCurrent].minScale
                    val maxScale = listMaskItem[indexCurrent].maxScale
                    // Same view as listMaskItem[indexCurrent].
                    getMaskItemAt(false).visibility = View.VISIBLE
                    listMaskItem[indexCurrent].setImageBitmapWithMatrix(
                        it,
                        displayMatrix,
                        minScale,
                        maxScale
                    )
                }
            }
        }
        invalidate()
    }

    fun updateScreenType(mScreenType: ScreenType) {
        this.screenType = mScreenType
    }

    /**
     * true gives the first mask, false the current one; both throw if setupFrames has not filled
     * the list.
     */
    fun getMaskItemAt(firstItem: Boolean): ImageViewTouchFrame {
        return when (firstItem) {
            true -> listMaskItem[0]
            false -> listMaskItem[indexCurrent]
        }
    }

    fun getCurrentFrame(): FrameLayout {
        return listFrame[indexCurrent]
    }

    fun getHeightCurrentSize(): Float {
        // Scales the current item's height percentage by the screen's pixel height from display
        // metrics, not by this view's measured height.
        return mSubItems[indexCurrent].height / 100 * context.resources.displayMetrics.heightPixels.toFloat()
    }

    fun getMaskAdjustAbleAll(): List<ImageViewTouchFrame> {
        // Returns the live list, not a copy, so callers see later rebuilds.
        return listMaskItem
    }


    fun getSubItemCount(): Int {
        return mSubItems.size
    }


    fun getWidthCurrentSize(): Float {
        return mSubItems[indexCurrent].width / 100 * context.resources.displayMetrics.widthPixels.toFloat()
    }


    fun clearBorderSelected() {
        listBorderSelected.filter { visibility == View.VISIBLE }.forEach {
            it.setInvisible()
        }
    }

    /**
     * Removes every child view and sets both indexes to 0; the lists and idFrame are left as they
     * are.
     */
    fun reset() {
        removeAllViews()
        indexLastChoose = 0
        indexCurrent = 0
    }

    fun showCurrentBorder() {
        listBorderSelected[indexCurrent].visibility = View.VISIBLE
    }

    /** Shows the given bitmaps in the masks, fitted to their frames. */
    fun setMaskBitmaps(listBitmap: List<Bitmap?>) {
        listBitmap.filterNotNull().forEachIndexed { index, bitmap ->
            if (listBorderSelected.size > index) {
                listBorderSelected[index].visibility = View.INVISIBLE
                listButtonAddImage[index].visibility = View.INVISIBLE
                listMaskItem[index].visibility = View.VISIBLE
                listMaskItem[index].displayType = ImageZoomTypes.DisplayType.FIT_TO_SCREEN
                listMaskItem[index].setImageBitmap(bitmap)
            }
        }
        invalidate()
    }

    /**
     * Moving from 1 to 3 hides border 1, shows border 3 and records 3; choosing the same index
     * leaves its border shown.
     */
    fun switchToIndex(index: Int) {
        indexCurrent = index
        if (indexLastChoose != indexCurrent) listBorderSelected[indexLastChoose].visibility = View.INVISIBLE
        showCurrentBorder()
        indexLastChoose = indexCurrent
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return false
    }

    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        // Goes to the current mask wherever the touch lands, and returning true keeps the rest of
        // the gesture here.
        listMask[indexCurrent].onTouchEvent(event)
        return true
    }

    fun setFrameBitmap(bitmap: Bitmap?, index: Int) {
        // An index past the frame count is ignored.
        if (index >= listButtonAddImage.size) {
            return
        }
        listButtonAddImage[index].apply {
            // A null bitmap only shows the add button; the mask keeps what it had.
            if (bitmap == null) visibility = View.VISIBLE
            else {
                visibility = View.GONE
                when (screenType) {
                    ScreenType.FRAME -> {
                        switchToIndex(index)
                    }
                    else -> {

                    }
                }
            }

        }
        if (bitmap != null) {
            listMaskItem[index].apply {
                val matrix = Matrix()
                val (width, height) = bitmap.width to bitmap.height
                // rotation is the mask view's own rotation in degrees, and the copy is rotated by
                // it about the bitmap center; 90 degrees turns a 400x300 bitmap into 300x400.
                matrix.setRotate(rotation, (width / 2).toFloat(), (height / 2).toFloat())
                setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true))
                displayType = ImageZoomTypes.DisplayType.FIT_TO_SCREEN
                isFocusableInTouchMode = true
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                visibility = View.VISIBLE
                invalidate()
            }


            // Runs after each non-null bitmap, so frames flagged isNeedToFront end up drawn above
            // the others.
            mSubItems.forEachIndexed { index, subFrameItem ->
                if (subFrameItem.isNeedToFront == true) listFrame[index].bringToFront()
            }
        }
    }


    /** Helper to create horizontal or vertical guidelines based on orientation. */
    private fun createGuideline(context: Context, orientation: Int): Guideline {
        // The generated id lets ConstraintSet connect frames to the guideline; the orientation
        // goes on its layout params.
        return Guideline(context).apply {
            id = View.generateViewId()
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                this.orientation = orientation
            }
        }
    }

    /**
     * Methods without an index argument act on the frame at templateView.indexCurrent when they
     * run.
     */
    private class TemplateFrameCallback(private val templateView: TemplateFrameView) : FrameEditListener {
        /**
         * Dispatches `IndexFrameState` for the current frame to the ViewModel.
         */
        override fun onBitmapReady(bitmap: Bitmap) {
            // With no ViewModel available, nothing is dispatched.
            templateView.viewModel?.let {
                it.dispatchState(IndexFrameState(templateView.indexCurrent))
            }
        }

        override fun onBitmapsReady(listBitmap: List<Bitmap?>) {
            templateView.setMaskBitmaps(listBitmap)
        }

        /**
         * Clears the current frame: shows its add button and hides its border and mask.
         */
        override fun onClear() {
            // The mask becomes GONE, not INVISIBLE; applyBitmaps, setMaskBitmaps and
            // setFrameBitmap set it VISIBLE again.
            templateView.listButtonAddImage[templateView.indexCurrent].visibility = View.VISIBLE
            templateView.listBorderSelected[templateView.indexCurrent].visibility = View.GONE
            with(templateView.listMaskItem[templateView.indexCurrent]) {
                visibility = View.GONE
                invalidate()
            }
        }

        /**
         * Hides the border of the current frame.
         */
        override fun onReset() {
            // showCurrentBorder or switchToIndex makes the border VISIBLE again.
            templateView.listBorderSelected[templateView.indexCurrent].visibility = View.GONE
        }

        /**
         * Applies a flip, reset or rotation to the image of the current frame.
         */
        override fun onImageZoomed(scale: Float, bitmap: Bitmap?, transformType: TransformType) {
            when (transformType) {
                // Flips arrive as a prepared bitmap that replaces the image, and scale is not
                // used.
                TransformType.HORIZON, TransformType.VERTICAL -> {
                    templateView.listMaskItem[templateView.indexCurrent].setImageBitmapKeepstate(bitmap)
                }
                TransformType.RESET -> {
                    Log.d("ALEX", "onApplyTransform: reset")
                    // RESET passes true as the second argument; every other type passes false
                    // below.
                    templateView.listMaskItem[templateView.indexCurrent].applyTransform(scale, true, transformType)
                }
                else -> {
                    Log.d("ALEX", "onApplyTransform: rotate")
                    templateView.listMaskItem[templateView.indexCurrent].applyTransform(scale, false, transformType)
                }
            }
        }

        override fun onBitmapAt(bitmap: Bitmap, index: Int) {
            // The index is not range-checked here.
            templateView.listMaskItem[index].setImageBitmapKeepstate(bitmap)
        }


    }
}
