// Stand-in for the settings of com.alexvasilkov:gesture-views (Maven Central; this build runs offline, so it is not
// fetched): only the setters the cutout screen calls, with the library's names and defaults.
package com.alexvasilkov.gestures;

public class Settings {
    private float maxZoom = 2f;
    private float doubleTapZoom = -1f;
    private boolean panEnabled = true;
    private boolean zoomEnabled = true;
    private boolean doubleTapEnabled = true;
    private float overscrollX;
    private float overscrollY;
    private float overzoomFactor = 2f;

    public Settings setMaxZoom(float maxZoom) { this.maxZoom = maxZoom; return this; }
    public Settings setDoubleTapZoom(float doubleTapZoom) { this.doubleTapZoom = doubleTapZoom; return this; }
    public Settings setPanEnabled(boolean enabled) { this.panEnabled = enabled; return this; }
    public Settings setZoomEnabled(boolean enabled) { this.zoomEnabled = enabled; return this; }
    public Settings setDoubleTapEnabled(boolean enabled) { this.doubleTapEnabled = enabled; return this; }
    public Settings setOverscrollDistance(float x, float y) { overscrollX = x; overscrollY = y; return this; }
    public Settings setOverzoomFactor(float factor) { this.overzoomFactor = factor; return this; }

    public float getMaxZoom() { return maxZoom; }
    /** -1 means the max zoom is used for a double tap. */
    public float getDoubleTapZoom() { return doubleTapZoom < 0 ? maxZoom : doubleTapZoom; }
    public boolean isPanEnabled() { return panEnabled; }
    public boolean isZoomEnabled() { return zoomEnabled; }
    public boolean isDoubleTapEnabled() { return doubleTapEnabled; }
    public float getOverscrollDistanceX() { return overscrollX; }
    public float getOverscrollDistanceY() { return overscrollY; }
    public float getOverzoomFactor() { return overzoomFactor; }
    public boolean isGesturesEnabled() { return panEnabled || zoomEnabled || doubleTapEnabled; }
}
