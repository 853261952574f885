// Stand-in for com.alexvasilkov:gesture-views' GestureFrameLayout (Maven Central; this build runs offline, so it is not
// fetched): a FrameLayout whose child is zoomed and panned by its GestureController while gestures are enabled;
// otherwise touches reach the child.
package com.alexvasilkov.gestures.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.alexvasilkov.gestures.GestureController;

public class GestureFrameLayout extends FrameLayout {
    private final GestureController controller;

    public GestureFrameLayout(Context context) {
        this(context, null);
    }

    public GestureFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        controller = new GestureController(this);
    }

    public GestureController getController() {
        return controller;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return controller.getSettings().isGesturesEnabled() || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return controller.onTouch(event) || super.onTouchEvent(event);
    }
}
