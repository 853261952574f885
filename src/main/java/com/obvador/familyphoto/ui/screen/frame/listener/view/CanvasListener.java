/*
 * Canvas callbacks extending ViewListener, so implementers also handle onResult and onBitmapReady.
 */
package com.obvador.familyphoto.ui.screen.frame.listener.view;

import android.graphics.Bitmap;

import com.obvador.familyphoto.image.cutout.CutoutType;

public interface CanvasListener extends ViewListener {
    int getCurrentIndex();

    void onCanvasReady(Bitmap bitmap);

    /**
     * Delivers a main bitmap, a CutoutType and a second bitmap together.
     */
    void onComposed(Bitmap bitmap, CutoutType cutoutType, Bitmap secondBitmap);

    void onPreview(Bitmap bitmap);

    void onReset();

    void onSaved(Bitmap bitmap);
}
