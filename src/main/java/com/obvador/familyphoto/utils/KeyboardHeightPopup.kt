/*
 * Measures the soft keyboard's height with an invisible popup that is zero pixels wide and full
 * height, set to adjust-resize so its visible window frame shrinks when the keyboard opens. On
 * each global layout pass, the frame's bottom is compared with the tallest bottom seen, and the
 * gap goes to the listener. Call setListener and show to start reports, and dismissAndClear to
 * stop them.
 */
package com.obvador.familyphoto.utils

import android.app.Activity
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.PopupWindow

class KeyboardHeightPopup(private val activity: Activity) : PopupWindow(activity), ViewTreeObserver.OnGlobalLayoutListener {
    private var listener: KeyboardListener? = null
    /**
     * Largest visible bottom seen so far, used as the keyboard-closed baseline; it only grows.
     */
    private var maxVisibleBottom = 0

    private val anchorView = View(activity)

    init {
        with(this) {
            contentView = anchorView
            anchorView.viewTreeObserver.addOnGlobalLayoutListener(this)
            setBackgroundDrawable(ColorDrawable(0))
            width = 0
            height = ViewGroup.LayoutParams.MATCH_PARENT
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            inputMethodMode = INPUT_METHOD_NEEDED
        }
    }

    fun show(): KeyboardHeightPopup {
        if (isShowing.not()) {
            // Posted to the decor view so the popup is shown only after the view's pending work
            // has run, when the window can anchor it.
            this.activity.window.decorView.post {
                showPopupAt(this, this.activity.window.decorView)
            }
        }
        return this
    }

    private fun showPopupAt(popup: KeyboardHeightPopup, parent: View) {
        popup.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0)
    }

    fun setListener(listener: KeyboardListener): KeyboardHeightPopup {
        this.listener = listener
        return this
    }

    fun dismissAndClear() {
        listener = null
        dismiss()
    }

    override fun onGlobalLayout() {
        // The content view's top offset, used as the threshold a gap must exceed to count as a
        // shown keyboard.
        val statusBarHeight = this.activity.window.findViewById<View>(android.R.id.content).top

        with(Rect()) {
            this@KeyboardHeightPopup.anchorView.getWindowVisibleDisplayFrame(this)

            if (bottom > maxVisibleBottom) {
                maxVisibleBottom = bottom
            }

            // Example: with a baseline of 2000 and a keyboard-open bottom of 1200, the gap is 800,
            // which counts as shown when it exceeds the threshold. When the keyboard closes, the
            // gap returns to 0 and isShown is false.
            val heightDiff = maxVisibleBottom - bottom

            listener?.onKeyboardChanged(heightDiff, heightDiff > statusBarHeight)
        }
    }

    interface KeyboardListener {
        fun onKeyboardChanged(keyboardHeight: Int, isShown: Boolean)
    }
}
