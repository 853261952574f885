/*
 * Callbacks that report a BlendType once a filter is ready, and the resulting preview bitmap.
 */
package com.obvador.familyphoto.ui.screen.frame.listener.view;

import android.graphics.Bitmap;

import com.library.photo.frame.filter.BlendType;

public interface FilterPreviewListener {
    void onFilterReady(BlendType blendType);

    void onPreviewReady(Bitmap bitmap);
}
