/*
 * Unlike GPUImage, rendering returns the input Bitmap itself, not a new one; the context goes
 * unused.
 */
package com.obvador.familyphoto.gl;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for GPUImage's OpenGL renderer on the JVM (Robolectric has no EGL): the filter the app
 * builds is kept, and the render call hands the input bitmap back unchanged. Registered in
 * src/test/resources/robolectric.properties, so the tests and the start command use it.
 */
@Implements(value = GPUImage.class, isInAndroidSdk = false)
public class ShadowGPUImage {
    /** The last filter any GPUImage was given, for tests to look at. */
    public static GPUImageFilter lastFilter;

    @Implementation
    protected void __constructor__(Context context) {
    }

    @Implementation
    protected void setFilter(GPUImageFilter filter) {
        lastFilter = filter;
    }

    @Implementation
    protected void deleteImage() {
    }

    @Implementation
    protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        return bitmap;
    }
}
