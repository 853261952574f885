package com.obvador.familyphoto.ui.screen.cutout.effect;

import android.graphics.Bitmap;

/**
 * Keeps the bitmap reference it is given without copying or a null check, and the getter returns
 * that same reference.
 */
public final class BitmapEffect extends CutoutState {
    private final Bitmap bitmap;

    public BitmapEffect(Bitmap bitmap) {
        super(null);
        this.bitmap = bitmap;
    }

    public final Bitmap getBitmap() {
        return this.bitmap;
    }
}
