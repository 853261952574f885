/*
 * Image view callbacks extending ViewListener, adding action, indexed and plain image updates,
 * name updates, and a touch frame lookup by selection flag.
 */
package com.obvador.familyphoto.ui.screen.frame.listener.view;

import android.graphics.Bitmap;

import com.obvador.familyphoto.ui.customview.template.ImageViewTouchFrame;

public interface ImageViewListener extends ViewListener {
    void onAction();

    void onImageAt(Bitmap bitmap, int index);

    void onImageUpdated(Bitmap bitmap);

    void onNameUpdated(String name);

    ImageViewTouchFrame getTouchFrameView(boolean selected);
}
