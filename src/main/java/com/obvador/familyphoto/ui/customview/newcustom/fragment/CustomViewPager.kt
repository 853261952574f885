/*
 * A ViewPager whose swiping can be switched off: while pagingEnabled is false, both touch
 * interception and touch handling return false, so swipes no longer turn pages. Paging starts
 * enabled.
 */
package com.obvador.familyphoto.ui.customview.newcustom.fragment

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class CustomViewPager @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null
) : ViewPager(context, attrs) {
  private var pagingEnabled = true

  override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
    return if (pagingEnabled) super.onInterceptTouchEvent(event) else false

  }

  override fun onTouchEvent(event: MotionEvent): Boolean {
    return if (pagingEnabled) super.onTouchEvent(event) else false
  }

  /**
   * Can be called at any time, and the next touch event uses the new value.
   */
  fun setPagingEnabled(enabled: Boolean) {
    pagingEnabled = enabled
  }
}
