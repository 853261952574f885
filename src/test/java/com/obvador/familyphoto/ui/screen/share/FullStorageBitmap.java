/*
 * Robolectric shadow of Bitmap, switched on per test through @Config(shadows). It leaves every
 * native method as it is except the static nativeCompress, which forwards to the real one with its
 * own failing stream in place of the caller's.
 */
package com.obvador.familyphoto.ui.screen.share;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNativeBitmap;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.io.IOException;
import java.io.OutputStream;

/** Bitmap on a full storage: the stream fails on its first write, so the platform's own compress returns false. */
@Implements(value = Bitmap.class, isInAndroidSdk = false, callNativeMethodsByDefault = true)
public class FullStorageBitmap extends ShadowNativeBitmap {
    @Implementation
    protected static boolean nativeCompress(long nativePtr, int format, int quality, OutputStream stream, byte[] tempStorage) {
        // The reflector's @Direct call runs the original native method and bypasses this shadow,
        // which would otherwise call itself.
        return reflector(BitmapReflector.class).nativeCompress(nativePtr, format, quality, new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("No space left on device");
            }
        }, tempStorage);
    }

    @ForType(Bitmap.class)
    interface BitmapReflector {
        @Static @Direct
        boolean nativeCompress(long nativePtr, int format, int quality, OutputStream stream, byte[] tempStorage);
    }
}
