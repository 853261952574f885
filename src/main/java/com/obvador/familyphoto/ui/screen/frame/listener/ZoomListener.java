/*
 * Zoom gesture callbacks for the start, each scale update with its TransformType, and the end.
 */
package com.obvador.familyphoto.ui.screen.frame.listener;

import com.library.photo.frame.customview.imagezoom.TransformType;

public interface ZoomListener {
    void onZoomStart();

    void onZoom(float scale, TransformType transformType);

    void onZoomEnd();
}
