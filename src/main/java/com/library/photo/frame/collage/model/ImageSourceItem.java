package com.library.photo.frame.collage.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/** A background image resource and how it fills the canvas: tiled (TITLE) or scaled (SCALE). */
public class ImageSourceItem extends BackgroundResource {

    public enum Type { TITLE, SCALE }

    private Type type;

    public Type getType() { return type; }
    public void setType(Type type) { this.type = type; }

    /** Decodes the image: from the assets (ASSERT) or from the cached file (CACHE); null if unreadable. */
    public Bitmap getBitmap() {
        if (getImageName() == null) return null;
        if (getImageSource() == Source.ASSERT) {
            if (getContext() == null) return null;
            try (InputStream in = getContext().getAssets().open(getImageName())) {
                return BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                return null;
            }
        }
        return BitmapFactory.decodeFile(getImageName());
    }
}
