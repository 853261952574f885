/*
 * Lets a screen host stacked full-size views and a separate overlay layer through default methods
 * that work on the frameLayout and overlayLayout the implementer supplies. Every method except
 * removeViewFromFrame casts context to BaseActivity and makes its view changes inside a coroutine
 * launched on that activity, so the changes happen after the call returns. Context must therefore
 * be a BaseActivity, and the frame must be set before the launched work runs.
 */
package com.obvador.familyphoto.dialog

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import com.obvador.familyphoto.R
import com.obvador.familyphoto.base.BaseActivity
import kotlinx.coroutines.launch

interface AnimatedViewHost {
    val frameLayout: FrameLayout?
    val overlayLayout: FrameLayout?
    val context: Context?

    fun addViewFromBottom(view: View, addToBackStack: Boolean) {
        AnimationUtils.loadAnimation(context, R.anim.enter_from_bottom)

        // A view that is already in the frame is left alone, so repeated calls do not add it
        // twice.
        if (view.parent != frameLayout) {
            val activity = context as BaseActivity<*, *>
            activity.launch {
                // Existing views are only cleared when the flag is false
                when (addToBackStack) {
                    true -> {}
                    false -> {
                        frameLayout?.removeAllViews()
                    }
                }
                (view.parent as ViewGroup?)?.removeView(view)
                (frameLayout as ViewGroup).addView(view, 0, ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT)
                )
                // The view was first detached from any old parent, because a view that still has a
                // parent cannot be added again. Adding it at index 0 and then bringing it to front
                // leaves it last in child order, so it draws above any views the flag kept.
                view.bringToFront()
                frameLayout?.invalidate()
            }
        }
    }

    fun removeViewBottom(view: View){
        AnimationUtils.loadAnimation(context, R.anim.exit_to_bottom)
        val activity = context as BaseActivity<*, *>
        activity.launch {
            (frameLayout as ViewGroup).removeView(view)
            frameLayout?.invalidate()
        }
    }

    fun addViewToFrame(view: View, frameAddRemove: FrameLayout) {
        AnimationUtils.loadAnimation(context, R.anim.enter_from_bottom)
        val activity = context as BaseActivity<*, *>
        activity.launch {
            frameAddRemove.addView(view)
        }
    }

    fun addViewToOverlay(view: View) {
        AnimationUtils.loadAnimation(context, R.anim.enter_from_bottom)
        val activity = context as BaseActivity<*, *>
        activity.launch {
            overlayLayout?.addView(view)
        }
    }

    fun clearOverlay(){
            val activity = context as BaseActivity<*, *>
            activity.launch {
                overlayLayout?.removeAllViews()
                overlayLayout?.invalidate()
        }
    }

    /**
     * Unlike the other methods, this one removes the view at once on the calling thread, with no
     * coroutine, so it has to be called from the UI thread.
     */
    fun removeViewFromFrame(view: View, frameAddRemove: FrameLayout) {
        AnimationUtils.loadAnimation(context, R.anim.exit_to_bottom)
        frameAddRemove.removeView(view)
        frameAddRemove.invalidate()
    }
}
