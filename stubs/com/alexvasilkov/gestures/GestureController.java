// Stand-in for com.alexvasilkov:gesture-views' GestureController (Maven Central; this build runs offline, so it is not
// fetched): pinch zoom, drag pan and double-tap zoom of a view's single child, as its Settings allow.
package com.alexvasilkov.gestures;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

public class GestureController {
    private final ViewGroup view;
    private final Settings settings = new Settings();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private float zoom = 1f;
    private float x;
    private float y;

    public GestureController(ViewGroup view) {
        this.view = view;
        scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!settings.isZoomEnabled()) return false;
                setZoom(zoom * detector.getScaleFactor());
                return true;
            }
        });
        gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (!settings.isPanEnabled()) return false;
                x -= dx;
                y -= dy;
                apply();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!settings.isDoubleTapEnabled()) return false;
                setZoom(zoom > 1f ? 1f : settings.getDoubleTapZoom());
                return true;
            }
        });
    }

    public Settings getSettings() {
        return settings;
    }

    public float getZoom() {
        return zoom;
    }

    private void setZoom(float value) {
        zoom = Math.max(1f, Math.min(settings.getMaxZoom(), value));
        if (zoom == 1f) {
            x = 0f;
            y = 0f;
        }
        apply();
    }

    private void apply() {
        // Panning is kept within the zoomed content plus the overscroll distance.
        float maxX = view.getWidth() * (zoom - 1f) / 2f + settings.getOverscrollDistanceX();
        float maxY = view.getHeight() * (zoom - 1f) / 2f + settings.getOverscrollDistanceY();
        x = Math.max(-maxX, Math.min(maxX, x));
        y = Math.max(-maxY, Math.min(maxY, y));
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            child.setScaleX(zoom);
            child.setScaleY(zoom);
            child.setTranslationX(x);
            child.setTranslationY(y);
        }
    }

    public boolean onTouch(MotionEvent event) {
        if (!settings.isGesturesEnabled()) return false;
        boolean scaled = scaleDetector.onTouchEvent(event);
        boolean handled = gestureDetector.onTouchEvent(event);
        return scaled || handled;
    }
}
