/*
 * Declares the callbacks a frame editor uses to report zoom changes with their transform type,
 * single, indexed or batched bitmaps, resets and clears.
 */
package com.obvador.familyphoto.ui.screen.frame.listener;

import android.graphics.Bitmap;

import com.library.photo.frame.customview.imagezoom.TransformType;

import java.util.List;

public interface FrameEditListener {

    void onImageZoomed(float scale,
                       Bitmap bitmap, TransformType transformType);

    void onBitmapReady(Bitmap bitmap);

    void onBitmapAt(Bitmap bitmap, int index);

    void onReset();

    void onBitmapsReady(List<Bitmap> bitmaps);

    void onClear();
}
