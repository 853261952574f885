/*
 * Base callbacks for a BackgroundResource result and for a bitmap ready at an index, extended by
 * CanvasListener, ImageViewListener and StickerEditListener.
 */
package com.obvador.familyphoto.ui.screen.frame.listener.view;

import android.graphics.Bitmap;

import com.library.photo.frame.collage.model.BackgroundResource;

public interface ViewListener {
    void onResult(BackgroundResource backgroundResource);

    void onBitmapReady(Bitmap bitmap, int index);
}
